/*
 * Keeps one static history list and a cursor, index, that counts how many actions are currently
 * applied. undo moves the cursor back and reverts that action, and redo moves it forward. add
 * drops any redo tail before appending.
 */
package com.drabelio.sketch;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear undo/redo history of at most 10 actions, matching LayersManager's undo ring.
 */
public class ActionManager {

	public interface Action {
		void undo();
		void redo();
	}
	
	private static final int LIMIT = 10;
	private static List<Action> actions = new ArrayList<Action>();
	private static int index = 0;
	
	public static synchronized void add(Action action) {
		// After some undos, a new action discards the undone ones, so redo can no longer bring
		// them back.
		actions.subList(index, actions.size()).clear();
		actions.add(action);
		if (actions.size() > LIMIT)
			actions.remove(0);
		index = actions.size();
	}
	
	public static synchronized void undo() {
		if (index > 0)
			actions.get(--index).undo();
	}
	
	public static synchronized void redo() {
		if (index < actions.size())
			actions.get(index++).redo();
	}
	
	public static synchronized void destroy() {
		actions.clear();
		index = 0;
	}
}
