package com.fenlavex.rooms;

import com.fenlavex.moy7.Game;

/**
 * The sea version of the pet evolution room: the same merging board with sea creatures, its own
 * art and its own save.
 */
public class EvolutionWater extends Evolution {

	public EvolutionWater(Game game) {
		super(game, "rooms/evolutionWater", "petEvolveWater_");
	}
}
