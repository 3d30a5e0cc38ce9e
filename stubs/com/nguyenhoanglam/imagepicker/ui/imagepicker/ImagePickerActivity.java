// Stand-in for the image picker library's screen: a small replacement that lists the pictures folder's images to tick.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private int maxSize;
    private String limitMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxSize = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        limitMessage = intent.getStringExtra(ImagePicker.EXTRA_LIMIT_MESSAGE);
        String doneTitle = intent.getStringExtra(ImagePicker.EXTRA_DONE_TITLE);

        if (intent.getBooleanExtra(ImagePicker.EXTRA_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (intent.hasExtra(ImagePicker.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(ImagePicker.EXTRA_STATUS_BAR_COLOR, 0));
        }

        LinearLayout bar = new LinearLayout(this);
        if (intent.hasExtra(ImagePicker.EXTRA_TOOLBAR_COLOR)) {
            bar.setBackgroundColor(intent.getIntExtra(ImagePicker.EXTRA_TOOLBAR_COLOR, 0));
        }
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(ImagePicker.EXTRA_FOLDER_TITLE));
        Button done = new Button(this);
        done.setText(doneTitle == null ? getString(android.R.string.ok) : doneTitle);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        if (intent.hasExtra(ImagePicker.EXTRA_TOOLBAR_TEXT_COLOR)) {
            int textColor = intent.getIntExtra(ImagePicker.EXTRA_TOOLBAR_TEXT_COLOR, 0);
            title.setTextColor(textColor);
            done.setTextColor(textColor);
        }
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);

        // This stub lists only image files found on disk under the public Pictures folder and its
        // subfolders, by file name in a plain text list, unlike the library, which reads images
        // from the device's media store and shows them as a thumbnail grid.
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byName = a.getName().compareTo(b.getName());
                return byName != 0 ? byName : a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());

        listView = new ListView(this);
        // A fixed id lets the list keep its ticks across a configuration change.
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the tick; one past the limit is undone.
                if (listView.getCheckedItemCount() > maxSize) {
                    listView.setItemChecked(position, false);
                    if (limitMessage != null) Toast.makeText(ImagePickerActivity.this, limitMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (intent.hasExtra(ImagePicker.EXTRA_BACKGROUND_COLOR)) {
            root.setBackgroundColor(intent.getIntExtra(ImagePicker.EXTRA_BACKGROUND_COLOR, 0));
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    // Adds the image files in dir and, recursively, in its subfolders.
    private void collectImages(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectImages(child);
            } else if (isImage(child.getName())) {
                files.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    private void finishWithSelection() {
        ArrayList<Image> images = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) images.add(new Image(files.get(i).getAbsolutePath()));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, images));
        finish();
    }
}
