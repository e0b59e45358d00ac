/*
 * Undo and redo entry for one stroke list on a layer found by id, not by list position, so it
 * still finds the layer after the layers are reordered. Each direction finds the layer, adds or
 * removes the stroke, and then runs LayersManager's undo or redo on it. For a layer that is not
 * selected, it selects that layer for a moment, waits for the operation, saves the layer and
 * restores the previous selection.
 */
package com.drabelio.sketch;

import com.dalvetec.painterfree.Main;

import custom.utils.Debugger;

class StrokeAction implements ActionManager.Action{
	
	final SaveStrokesTask owner;
	
	StrokeAction(SaveStrokesTask aOwner, final int layerId, final StrokeList strokeList) {
		owner = aOwner;
		this.layerId = layerId;
		this.strokeList = strokeList;
	}

	private final int layerId;
	private final StrokeList strokeList;

	@Override
	public void redo() {
		Layer layer = null;
		int index = 0;
		for(int i = 0; i < LayersManager.layers.size(); i++){
			Layer l = LayersManager.layers.get(i);
			if(l.id == layerId){
				layer = l;
				index = i;
				break;
			}
		}
		layer.add(strokeList);
		if(layer.id == LayersManager.getSelected().id){
			LayersManager.redo();
		} else {
			// Runs redo against the target layer and spins until LayersManager clears redoing,
			// then saves that layer before the selection is put back.
			int prevSelected = LayersManager.selected;
			LayersManager.selected = index;
			LayersManager.redo();
			while(LayersManager.redoing){}
			LayersManager.saveLayer();
			LayersManager.selected = prevSelected;
			LayersManager.buildLayers();
		}
		MainView.redraw();
		Debugger.print("undoCount = ", LayersManager.undoCount);
		Debugger.print("undoIndex = ", LayersManager.undoIndex);
	}

	@Override
	public void undo() {
		Layer layer = null;
		int index = 0;
		for(int i = 0; i < LayersManager.layers.size(); i++){
			Layer l = LayersManager.layers.get(i);
			if(l.id == layerId){
				layer = l;
				index = i;
				break;
			}
		}
		// Unlike redo, undo does nothing when no layer has the id.
		if(layer != null){
			if(!layer.isEmpty()){
				layer.remove(layer.size() - 1);
			}
			if(layer.id == LayersManager.getSelected().id){
				LayersManager.undo();
			} else {
				// Same detour as redo, here waiting on the undoing flag.
				int prevSelected = LayersManager.selected;
				LayersManager.selected = index;
				LayersManager.undo();
				while(LayersManager.undoing){}
				LayersManager.saveLayer();
				LayersManager.selected = prevSelected;
				LayersManager.buildLayers();
			}
			MainView.redraw();
			Debugger.print("undoCount = ", LayersManager.undoCount);
			Debugger.print("undoIndex = ", LayersManager.undoIndex);
			// Also tells the container handler to dismiss its redraw state once the undo is done.
			Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
		}
	}

}
