/*
 * Shows the saved .paint projects in a spinner and loads the chosen one into LayersManager.
 * Picking a saved project starts the load on a worker thread behind a progress dialog, so OK only
 * records the name, while Cancel reloads the temp project on the UI thread. The project field is
 * shared by all three buttons and the spinner listener. It holds "temp" until a saved project is
 * picked, and goes back to "temp" after a delete or a cancel.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;

import java.util.LinkedList;
import java.util.List;

public class LoadProjectDialog extends AlertDialog{

	private Context context;
	private String project = "temp";
	private boolean starting = true;
	public static String loadedName = "";
	private ProgressDialog pd;
	
	public LoadProjectDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.load_project_dialog);
		update();
		Button delete = (Button) findViewById(R.id.delete_btn);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the current project is selected, no file is deleted and the desk is reset
				// instead.
				if(project.compareTo("temp") == 0){
					List<Layer> list = new LinkedList<Layer>();
					for(Layer l: LayersManager.layers){
						list.add(l);
					}
					int clipNum = ClipManager.clipNum;
					int selected = LayersManager.selected;
					int id = LayersManager.id;
					Desk.reset();
					update();
				} else {
					// Removes the file from the Projects folder and falls back to temp, and
					// update() then rebuilds the spinner without that file.
					FileManager.delete("Projects", project + ".paint");
					project = "temp";
					update();
				}
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel discards any pick and reloads the temp project before the dialog closes.
				project = "temp";
				try{
					loadProject();
				} catch(Exception e){
					Toast.makeText(getContext(), "Project File Corrupted", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				dismiss();
			}
		});
		Button ok = (Button) findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The load already ran when the project was picked, so OK only records its name.
				loadedName = project;
				dismiss();
			}
		});
	}
	
	public void update(){
		Spinner spinner = (Spinner) findViewById(R.id.project_spinner);
		String[] filearray = FileManager.getFiles("Projects", false);
		List<String> files = new LinkedList<String>();
		for(String file: filearray){
			// temp.paint is the current project, which entry 0 already covers.
			if(file.compareTo("temp.paint") != 0){
				if(file.endsWith(".paint")){
					files.add(file);
				}
			}
		}
		// The array has one extra slot, so spinner position pos maps to files.get(pos - 1).
		final CharSequence[] fileList = new CharSequence[files.size() + 1];
		if(!files.isEmpty()){
			for(int i = 1; i < files.size() + 1; i++){
				// Keeps only the text before the first dot, so "my.sketch.paint" shows as "my".
				CharSequence c = files.get(i - 1).split("[.]", 2)[0];
				fileList[i] = c;
			}
		}
		fileList[0] = "Current Project";
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, fileList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setPrompt("Pick a Project");
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// the first selection event fires when the adapter is attached
				if(!starting){
					// Position 0 is the current project and starts no load.
					if(pos > 0){
						project = fileList[pos].toString();
						pd = ProgressDialog.show( getContext(), "Loading...", 
								"Loading Project", true, false );
						Runnable runner = new Runnable(){
							@Override
							public void run(){
								LayersManager.selected = 0;
								try{
									loadProject();
								} catch(Exception e){
									// A Toast needs a thread with a Looper, so the error message
									// is posted to the main thread.
									new Handler(Looper.getMainLooper()).post(new Runnable(){
										@Override
										public void run(){
											Toast.makeText(getContext(), "Project File Corrupted", Toast.LENGTH_SHORT).show();
										}
									});
								} finally {
									// The progress dialog closes whether or not the load
									// succeeded.
									pd.dismiss();
								}
							}
						};
						Thread thread = new Thread(runner);
						thread.start();
					}
				} else {
					starting = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	/**
	 * Errors are logged and rethrown unchecked. projectName changes only when both the load and the redraw complete.
	 */
	private void loadProject(){
		try {
			LayersManager.load(getContext(), project);
			MainView.redraw();
			Main.projectName = project;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
