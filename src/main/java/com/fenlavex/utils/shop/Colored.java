/*
 * Declares a public class in the shop package that has no declared members.
 */
package com.fenlavex.utils.shop;

public class  Colored {
}
