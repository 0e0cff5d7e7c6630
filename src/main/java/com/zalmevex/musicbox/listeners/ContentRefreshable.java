package com.zalmevex.musicbox.listeners;

import com.zalmevex.musicbox.model.Direction;

/**
 * Told which way a list's content moves as it scrolls.
 */
public interface ContentRefreshable {

	void onDirectionChanged(Direction direction);
}
