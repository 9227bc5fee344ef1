// Stand-in for the multi-image-selector library: picks local pictures (Pictures, DCIM/Camera) from a plain list, no camera.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("max_select_count", 9);
        boolean multi = getIntent().getIntExtra("select_count_mode", 1) == 1;

        List<File> files = new ArrayList<>();
        // Only these two folders are listed, not their subfolders; the real library queries
        // MediaStore for every image on the device.
        addImages(files, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addImages(files, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
        files.sort(Comparator.comparingLong(File::lastModified).reversed());
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        if (multi) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(v -> {
                ArrayList<String> result = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        result.add(paths.get(i));
                    }
                }
                finishWith(result);
            });
            root.addView(done);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ArrayList<String> preset = getIntent().getStringArrayListExtra("default_list");
            for (int i = 0; preset != null && i < paths.size(); i++) {
                list.setItemChecked(i, preset.contains(paths.get(i)));
            }
            // The ListView has already toggled the row when this runs.
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
            list.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> result = new ArrayList<>();
                result.add(paths.get(position));
                finishWith(result);
            });
        }
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private static void addImages(List<File> out, File dir) {
        File[] found = dir.listFiles();
        if (found == null) {
            return;
        }
        for (File f : found) {
            String name = f.getName().toLowerCase();
            if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                out.add(f);
            }
        }
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }
}
