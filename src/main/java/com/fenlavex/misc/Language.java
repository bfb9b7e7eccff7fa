/*
 * Holds UI strings in public static fields and fills them in from a language code. setLanguage
 * must run before any field is read, since every field stays null until then. Calling it again
 * overwrites all the fields for the new code.
 */
package com.fenlavex.misc;

public class Language {

    public static String NAMING;
    public static String YES;
    public static String NO;
    public static String NOTIFICATION_TITLE, NOTIFICATION_TEXT;
    public static String YEAR_OF_BIRTH, BUY;

    /**
     * Matching uses contains rather than equality, so a tag such as "pt-BR" or "es_ES" still
     * matches. Branches are checked in order and the first match wins. A null lang throws
     * NullPointerException.
     */
    public static void setLanguage(String lang){
        if(lang.contains("pt")){
            NAMING = "Nome do seu Moy";
            YES = "sim";
            NO = "não";
            NOTIFICATION_TITLE = "sente sua falta ❤";
            NOTIFICATION_TEXT = "Toque aqui para jogar";
        }
        else if(lang.contains("es")){
            NAMING = "El nombre de su Moy";
            YES = "sí";
            NO = "no";
            NOTIFICATION_TITLE = "te extraña ❤";
            NOTIFICATION_TEXT = "Toca aquí para jugar";
        }
        else if(lang.contains("ru")){
            NAMING = "Назовите ваш Moy";
            YES = "Да";
            NO = "Нет";
            NOTIFICATION_TITLE = "скучает по тебе ❤";
            NOTIFICATION_TEXT = "Нажмите здесь, чтобы играть";
        }
        else if(lang.contains("id")){
            NAMING = "Beri nama Moy Anda";
            YES = "Ya";
            NO = "Tidak";
            NOTIFICATION_TITLE = "merindukanmu ❤";
            NOTIFICATION_TEXT = "Ketuk di sini untuk bermain";
        }
        else if(lang.contains("pl")){
            NAMING = "Nazwij Moy";
            YES = "Tak";
            NO = "Nie";
            NOTIFICATION_TITLE = "tęskni za tobą ❤";
            NOTIFICATION_TEXT = "Kliknij tutaj, aby zagrać";
        }
        else{
            NAMING = "Name your Moy";
            YES = "Yes";
            NO = "No";
            NOTIFICATION_TITLE = "misses you ❤";
            NOTIFICATION_TEXT = "Tap here to play";
        }

        // This second chain sets only the year-of-birth prompt and the buy label. It has no ru or
        // pl branch, so for "ru" these two fields get English while the first chain gave the other
        // fields Russian text.
        if(lang.contains("pt")){
            YEAR_OF_BIRTH = "Por favor, digite seu ano de nascimento para continuar.";
            BUY = "Comprar";
        }
        else if(lang.contains("es")){
            YEAR_OF_BIRTH = "Ingrese su año de nacimiento para continuar.";
            BUY = "Comprar";
        }
        else if(lang.contains("id")){
            YEAR_OF_BIRTH = "Masukkan tahun lahir Anda untuk melanjutkan.";
            BUY = "Membeli";
        }
        else{
            YEAR_OF_BIRTH = "Please enter your year of birth to continue.";
            BUY = "Buy";
        }
    }

}
