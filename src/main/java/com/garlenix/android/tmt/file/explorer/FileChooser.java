package com.garlenix.android.tmt.file.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.api.services.drive.model.File;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.actionmode.FileChooserActionMode;
import com.garlenix.android.tmt.apapter.FileListAdapter;
import com.garlenix.android.tmt.api.IListView;
import com.garlenix.android.tmt.databinding.ActivityFilechooserBinding;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask.DriveConnectorResults;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files of the given type in the app folder on Google Drive and returns the picked ones.
 * A tap on a row returns that file's id (INTENPARAM_DRIVEID); checking rows opens the action mode,
 * whose import returns the checked ids (INTENPARAM_DRIVEIDS). Source and file type are echoed.
 */
public class FileChooser extends AppCompatActivity implements IListView, IDriveAsyncConnectorCallback {
    public static final String INTENPARAM_SOURCE = "com.garlenix.android.tmtFILECHOOSER.source";
    public static final String INTENPARAM_FILE_TYPE = "com.garlenix.android.tmtFILECHOOSER.fileType";
    public static final String INTENPARAM_DRIVEID = "com.garlenix.android.tmtFILECHOOSER.driveId";
    public static final String INTENPARAM_DRIVEIDS = "com.garlenix.android.tmtFILECHOOSER.driveIds";

    public static final String SOURCE_GOOGLE_DRIVE = "googleDrive";

    private ActivityFilechooserBinding mBinding;
    private FileListAdapter mAdapter;
    private FileChooserActionMode mActionMode;
    private List<Item> mItems = new ArrayList<>();
    private String mSource;
    private String mFileType;

    private FileListAdapter.IViewHolderClicks mClickListener = new FileListAdapter.IViewHolderClicks() {
        @Override
        public void onItemClick(Item item) {
            Intent data = createResult();
            data.putExtra(INTENPARAM_DRIVEID, item.getDriveId());
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onSelected(CheckBox checkBox, Item item) {
            if (checkBox.isSelected()) {
                selectedListRow(item);
            } else {
                deselectedListRow(item);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityFilechooserBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        setSupportActionBar(mBinding.toolbarFilechooser.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.filechooser_title);

        mBinding.fileList.setLayoutManager(new LinearLayoutManager(this));

        mSource = getIntent().getStringExtra(INTENPARAM_SOURCE);
        mFileType = getIntent().getStringExtra(INTENPARAM_FILE_TYPE);

        // Google Drive is the only source there is.
        if (SOURCE_GOOGLE_DRIVE.equals(mSource)) {
            loadFiles();
        } else {
            finish();
        }
    }

    private void loadFiles() {
        String account = new TrackerStateManager(this).getDriveAccount();
        new DriveCommunicationAsyncTask(this, account, DriveCommunicationAsyncTask.LIST_ACTION, this).execute();
    }

    private Intent createResult() {
        Intent data = new Intent();
        data.putExtra(INTENPARAM_SOURCE, mSource);
        data.putExtra(INTENPARAM_FILE_TYPE, mFileType);
        return data;
    }

    @Override
    public void onDriveAcyncActionFinished(DriveConnectorResults result) {
        // The task has started the recovery activity; its result arrives in onActivityResult.
        if (result.status == DriveConnectorResults.STATUS_RESOLVABLE_ERROR) {
            return;
        }
        if (result.status != DriveConnectorResults.STATUS_SUCCESS || result.files == null) {
            Toast.makeText(this, R.string.google_drive_unknown_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Only files with the chosen type's extension are offered, which leaves the photo folder out.
        String extension = "." + mFileType.toLowerCase(Locale.US);
        List<File> files = new ArrayList<>(result.files.values());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getTitle().compareToIgnoreCase(f2.getTitle());
            }
        });

        mItems.clear();
        for (File f : files) {
            if (f.getTitle().toLowerCase(Locale.US).endsWith(extension)) {
                String size = (f.getFileSize() != null) ? Formatter.formatShortFileSize(this, f.getFileSize()) : "";
                String date = (f.getModifiedDate() != null) ? TrackMyTrip.formatDateTime(f.getModifiedDate().getValue()) : "";
                mItems.add(new Item(mItems.size(), f.getTitle(), size, date, "ic_file_placeholder", Item.ItemType.FILE, f.getId()));
            }
        }

        // The adapter reads the selection state of its items when it is made, so it comes after the list.
        mAdapter = new FileListAdapter(this, true, R.layout.cardview_file_row, mItems, this, mClickListener);
        mActionMode = new FileChooserActionMode(this, mAdapter, this);
        mBinding.fileList.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the recovery activity: list again once access was granted, else give up.
        if (requestCode == DriveCommunicationAsyncTask.RECOVERABLE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadFiles();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    // IListView
    //
    @Override
    public void selectedListRow(Object o) {
        mAdapter.setSelectedListItem(o, true);
        if (!mActionMode.isActionModeActive()) {
            mActionMode.startActionMode();
        }
        mActionMode.refreshActionModeText();
    }

    @Override
    public void deselectedListRow(Object o) {
        mAdapter.setSelectedListItem(o, false);
        mActionMode.refreshActionModeText();
    }

    @Override
    public void selectAll() {
        // The adapter keeps the selection; this list holds no state of its own.
    }

    @Override
    public void deselectAll() {
        // The adapter keeps the selection; this list holds no state of its own.
    }

    @Override
    public int importSelected(List<Object> selected) {
        ArrayList<String> driveIds = new ArrayList<>();
        for (Object o : selected) {
            driveIds.add(((Item) o).getDriveId());
        }

        Intent data = createResult();
        data.putStringArrayListExtra(INTENPARAM_DRIVEIDS, driveIds);
        setResult(RESULT_OK, data);
        finish();
        return driveIds.size();
    }

    @Override
    public int deleteSelected(List<Object> selected) {
        // not supported for the file chooser
        return 0;
    }

    @Override
    public int exportSelected(List<Object> objects) {
        // not supported for the file chooser
        return 0;
    }

    @Override
    public int showSelected(List<Object> objects) {
        // not supported for the file chooser
        return 0;
    }
}
