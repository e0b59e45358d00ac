/*
 * Shows a full-screen dialog whose buttons depend on the type passed in. For INSPIRE, only the
 * middle button shows, and it opens a store listing. For any other type, the left button opens the
 * same listing and the right button starts a gallery screen, sends a search message, or asks for a
 * name and uploads the picture. uploadImageToServer sends LAUNCH_REDRAW, then compresses and
 * uploads on a background thread, and always ends by refreshing LayersManager.temp and sending
 * DISMISS_REDRAW.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.OnlineGallery;
import com.dalvetec.painterfree.R;

import custom.utils.Debugger;
import custom.utils.HttpFileUploader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The type given to the constructor is read in onCreate and again on each right-button click.
 */
public class InspireDialog extends AlertDialog {
    /**
     * Type values for the constructor; the upload is reached through UPLOAD and the right button.
     */
    public static final int INSPIRE = 0;
    public static final int SEARCH = 1;
    public static final int UPLOAD = 2;
    public static final int GALLERY = 3;
    public static final int CLOSE = 0;

    private Context context;
    private int type;

    private LinearLayout linear;

    private SharedPreferences prefs;

    public InspireDialog(Context context, final int type) {
        super(context);

        this.context = context;
        this.type = type;
    }

    /**
     * All listeners are wired here, so the layout must have the mid, left, right and close
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.inspire_dialog);

        if (type == INSPIRE) {
            Button button = (Button) findViewById(R.id.mid_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "";
                    // Picks one of two store links depending on Main.amazon; the left button below
                    // repeats this choice.
                    if (Main.amazon) {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=com.example.inspirestreamfree";
                    } else {
                        url = "market://details?id=com.example.inspirestreamfree";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                    dismiss();
                }
            });

            Button button1 = (Button) findViewById(R.id.left_btn);
            button1.setVisibility(View.GONE);
            Button button2 = (Button) findViewById(R.id.right_btn);
            button2.setVisibility(View.GONE);
        } else {
            Button button = (Button) findViewById(R.id.mid_btn);
            button.setVisibility(View.GONE);
            Button button1 = (Button) findViewById(R.id.left_btn);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "";
                    if (Main.amazon) {
                        url = "http://www.amazon.com/gp/mas/dl/android?p=com.example.inspirestreamfree";
                    } else {
                        url = "market://details?id=com.example.inspirestreamfree";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                    dismiss();
                }
            });
            Button button2 = (Button) findViewById(R.id.right_btn);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A type with no case, such as INSPIRE, only dismisses.
                    switch (type) {
                        case GALLERY:
                            Intent intent = new Intent(context, OnlineGallery.class);
                            context.startActivity(intent);
                            break;
                        case SEARCH:
                            Container.handler.sendEmptyMessage(Main.LAUNCH_GOOGLE_SEARCH);
                            break;
                        case UPLOAD:
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            final EditText input = new EditText(context);
                            // Adding "" makes a null loaded name show as the text "null" rather
                            // than fail.
                            input.setText(LoadProjectDialog.loadedName + "");
                            alert.setView(input);

                            alert.setMessage("Enter Name: ");

                            // The name is trimmed here; uploadImageToServer turns an empty name
                            // into "-".
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    uploadImageToServer(input.getText().toString().trim());
                                }
                            });

                            alert.setCancelable(true);
                            alert.show();
                            break;
                    }
                    // Runs after each case, even UPLOAD: the name prompt is its own dialog on the
                    // same context, so it stays open after this one closes.
                    dismiss();
                }
            });
        }
        Button button = (Button) findViewById(R.id.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns at once; the compress and upload happen on a new thread.
     */
    public void uploadImageToServer(String name) {
        if (name.length() == 0) {
            name = "-";
        }
        final String name2 = name;
        // Sent before the thread starts, so the matching DISMISS_REDRAW at the end of run always
        // comes after it.
        Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);
        Runnable runner = new Runnable() {

            // Each call makes a new Runnable, so this lock covers only one upload at a time on
            // that instance.
            public synchronized void run() {
                try {
                    // The JPEG below is made from LayersManager.temp, read right after this call.
                    LayersManager.compressImage();

                    Bitmap cs = LayersManager.temp;
                    Bitmap.CompressFormat CompressFormat = Bitmap.CompressFormat.JPEG;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    cs.compress(CompressFormat, 100, bos);

                    // The upload address is passed through Main.web with the context before use.
                    String myserver = Main.web(context, "http://www.uploads.example/uploader.php");

                    HttpFileUploader uploader = new HttpFileUploader(myserver, "", "");
                    uploader.doStart(new ByteArrayInputStream(bos.toByteArray()), name2);
                } catch (Exception e) {
                    Debugger.print("Error Readingfile", e.toString());

                }
                // Runs on success or failure, so the shared temp bitmap is refreshed and the
                // redraw notice is always dismissed.
                LayersManager.refreshTemp();
                Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
            }
        };
        Thread thread = new Thread(runner);
        thread.start();
    }
}
