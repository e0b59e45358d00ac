/*
 * When LayersManager.saveUndo() returns true, records the pending stroke list as an undoable
 * StrokeAction for the selected layer and appends the list to that layer.
 */
package com.drabelio.sketch;

import custom.utils.Debugger;

import java.io.IOException;

class SaveStrokesTask implements Runnable{

	@Override
	public void run() {
		try {
				Debugger.print("START_SAVING");
				if(LayersManager.saveUndo()){
					final StrokeList strokeList = LayersManager.lastStrokes;
					final int layerId = LayersManager.getSelected().id;
					ActionManager.add(new StrokeAction(this, layerId, strokeList));
					LayersManager.getSelected().add(strokeList);
					// The list now belongs to the action and the layer, so the pending slot is
					// cleared.
					LayersManager.lastStrokes = null;
				}
				Debugger.print("undoCount = ", LayersManager.undoCount);
				Debugger.print("undoIndex = ", LayersManager.undoIndex);
			Debugger.print("DONE_SAVING");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
