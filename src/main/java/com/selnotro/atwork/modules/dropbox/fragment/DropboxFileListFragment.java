/*
 * Shows the entries of one dropbox space, first from the local database and then from the server,
 * filtered by the open folder and a kind, with uploads in progress on top. The fragment registers
 * itself with DropboxBaseActivity so any refreshDropboxData call reloads it, and it unregisters
 * when its views go. showFiles rebuilds the visible list from mEntries, mUploads, mFolders and
 * mFilter whenever any of them changes, and switches to the picture grid for the image filter.
 * Searches go to the server and are remembered per space in shared preferences. Uploads read the
 * picked file into memory and keep its bytes until the server accepts it.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.repository.DropboxDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.manager.ReadWriteManager;
import com.selnotro.atwork.modules.chat.component.ItemListDialog;
import com.selnotro.atwork.modules.dropbox.DropboxFileList;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.FileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxFileAdapter;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxSearchHistoryAdapter;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxSearchResultAdapter;
import com.selnotro.atwork.modules.dropbox.adapter.SortedImageAdapter;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.DropboxListFooterView;
import com.selnotro.atwork.modules.dropbox.component.SortedFileTypePopup;
import com.selnotro.atwork.modules.dropbox.detail.DropboxSort;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The files of one dropbox space, folder by folder under day headers, with the space's used
 * size below: open a folder or a file, upload a file from the phone, search the space (with the
 * past searches), filter the folder by kind (pictures as a grid), and act on an entry.
 */
public class DropboxFileListFragment extends BaseFragment implements DropboxBaseActivity.DropboxRefreshable {

    /**
     * The argument key for the space; newInstance sets it, initViews reads it back, and the space
     * must carry a scope and a source id.
     */
    public static final String ARG_SPACE = "DATA_DROPBOX_SPACE";

    private static final int REQUEST_PICK_FILE = 1;
    /**
     * The most searches kept; older ones fall off the end.
     */
    private static final int MAX_HISTORY = 10;

    /** The kinds the filter offers, in its order; All first, Images (the grid) second. */
    private static final FileCategory.FileType[][] FILTER_TYPES = {
            null,
            {FileCategory.FileType.File_Image},
            {FileCategory.FileType.File_Word, FileCategory.FileType.File_Excel, FileCategory.FileType.File_Ppt,
                    FileCategory.FileType.File_Pdf, FileCategory.FileType.File_Txt},
            {FileCategory.FileType.File_Audio, FileCategory.FileType.File_Video},
    };

    private Dropbox mSpace;
    /**
     * Starts as a fresh state for the user's own space; for shared spaces, initViews replaces it
     * with the state ReadWriteManager holds for the space.
     */
    private VoipCallState mSpaceState = new VoipCallState();

    private EditText mSearchInput;
    private TextView mFolderView;
    private ListView mFileListView;
    private GridView mImageGrid;
    private ListView mHistoryView;
    private ListView mResultView;
    private TextView mFilterView;
    private DropboxListFooterView mFooterView;

    private DropboxFileAdapter mFileAdapter;
    private SortedImageAdapter mImageAdapter;
    private DropboxSearchResultAdapter mResultAdapter;
    private DropboxSearchHistoryAdapter mHistoryAdapter;
    private SortedFileTypePopup mTypePopup;

    private List<Dropbox> mEntries = new ArrayList<>();
    /** Uploads under way or failed, shown in their folder until done. */
    private final List<Dropbox> mUploads = new ArrayList<>();
    /**
     * Each upload's file bytes, keyed by its temporary id and kept until the upload succeeds or is
     * cancelled, so a retry can send them again.
     */
    private final java.util.Map<String, byte[]> mUploadBytes = new java.util.HashMap<>();
    /** The folders opened, the innermost last; empty at the root. */
    private final LinkedList<Dropbox> mFolders = new LinkedList<>();
    /**
     * The remembered keywords, newest first.
     */
    private final List<String> mHistory = new ArrayList<>();
    /**
     * Index into FILTER_TYPES and into the popup's rows: 0 shows everything, and 1 switches to the
     * image grid.
     */
    private int mFilter = 0;

    public static DropboxFileListFragment newInstance(Dropbox space) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SPACE, space);
        DropboxFileListFragment fragment = new DropboxFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dropbox_files, container, false);
    }

    @Override
    protected void initViews(View view) {
        mSpace = getArguments().getParcelable(ARG_SPACE);
        // Only shared spaces have a read/write state; the user's own space keeps the default one.
        if (!Dropbox.DropboxScope.User.equals(mSpace.mSourceType)) {
            mSpaceState = ReadWriteManager.getInstance().getReadWriteState(mActivity, mSpace.mSourceId);
        }
        mSearchInput = view.findViewById(R.id.dropbox_search_input);
        mFolderView = view.findViewById(R.id.dropbox_folder);
        mFileListView = view.findViewById(R.id.dropbox_file_list);
        mImageGrid = view.findViewById(R.id.dropbox_image_grid);
        mHistoryView = view.findViewById(R.id.dropbox_search_history);
        mResultView = view.findViewById(R.id.dropbox_search_result);
        mFilterView = view.findViewById(R.id.dropbox_type_filter);

        mFooterView = new DropboxListFooterView(mActivity);
        // Added as not selectable, so taps on the used-size footer do not reach the item click
        // listener.
        mFileListView.addFooterView(mFooterView, null, false);
        // An empty placeholder list until the first showFiles; the adapter shares
        // DropboxBaseActivity's static selectedItems set.
        mFileAdapter = new DropboxFileAdapter(mActivity, new DropboxFileList(null, null, "", DropboxSort.DropboxSortOrder.Time),
                DropboxBaseActivity.selectedItems, false, mSpaceState);
        mFileAdapter.setActionListener(DropboxBaseActivity.DropboxActionListener.Default);
        mFileAdapter.setListView(mFileListView);
        mFileAdapter.setItemSelectListener(new RowListener());
        mFileListView.setAdapter(mFileAdapter);
        // getItemAtPosition goes through the list's footer wrapping, so the position lines up with
        // the adapter's rows; open ignores header rows and unfinished uploads.
        mFileListView.setOnItemClickListener((parent, v, position, id) -> open((Dropbox) parent.getItemAtPosition(position)));

        mImageAdapter = new SortedImageAdapter(mActivity);
        mImageGrid.setAdapter(mImageAdapter);
        mImageGrid.setOnItemClickListener((parent, v, position, id) -> open(mImageAdapter.getDropboxAt(position)));

        mResultAdapter = new DropboxSearchResultAdapter(mActivity);
        mResultView.setAdapter(mResultAdapter);
        mResultView.setOnItemClickListener((parent, v, position, id) -> open(mResultAdapter.getResultAt(position)));

        loadHistory();
        mHistoryAdapter = new DropboxSearchHistoryAdapter(mActivity, mHistory);
        mHistoryView.setAdapter(mHistoryAdapter);
        mHistoryView.setOnItemClickListener((parent, v, position, id) -> {
            // Setting the text fires afterTextChanged, which shows the results area; the search
            // then runs with the stored keyword.
            mSearchInput.setText(mHistoryAdapter.getHistoryAt(position));
            search(mHistoryAdapter.getHistoryAt(position));
        });

        mSearchInput.setOnFocusChangeListener((v, hasFocus) -> showSearchState());
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box wipes the old results so they do not flash back on the next
                // keyword.
                if (s.length() == 0) {
                    mResultAdapter.setResults(new ArrayList<>(), "");
                }
                showSearchState();
            }
        });
        mSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a search; the keyword is trimmed, and
            // search ignores a blank one.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });

        mTypePopup = new SortedFileTypePopup(mActivity);
        String[] typeNames = getResources().getStringArray(R.array.dropbox_file_types);
        // The popup's rows pair the string array with these four icons, and a row's position
        // becomes mFilter, so both must keep the order of FILTER_TYPES.
        mTypePopup.setFileTypes(Arrays.asList(typeNames), Arrays.asList(R.mipmap.icon_file_other, R.mipmap.icon_file_image,
                R.mipmap.icon_file_doc, R.mipmap.icon_file_media));
        mTypePopup.setPopItemOnClickListener((title, position) -> {
            mTypePopup.dismiss();
            mFilter = position;
            mFilterView.setText(title);
            showFiles();
        });
        mFilterView.setOnClickListener(v -> mTypePopup.toggle(v));
        view.findViewById(R.id.dropbox_upload).setOnClickListener(v -> pickFile());
        mFolderView.setOnClickListener(v -> {
            // Goes up one level; the button is hidden at the root, where pollLast would find
            // nothing anyway.
            mFolders.pollLast();
            showFiles();
        });
        // Uploading is offered only where DropboxManager.canOperate allows it for the space's
        // state.
        ViewUtils.setVisible(view.findViewById(R.id.dropbox_upload), DropboxManager.canOperate(mSpaceState));

        // Registered here and removed in onDestroyView. Cached entries from DropboxDbManager are
        // drawn at once, then replaced when the server answers in refreshDropbox.
        DropboxBaseActivity.register(this);
        mEntries = DropboxDbManager.getInstance().querySpace(mSpace.mSourceType, mSpace.mSourceId);
        showFiles();
        refreshDropbox();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Takes the fragment out of the static refresh list, so refreshDropboxData stops calling
        // into views that are gone.
        DropboxBaseActivity.unregister(this);
    }

    /** Loads the space's entries from the server. */
    @Override
    public void refreshDropbox() {
        DropboxManager.getInstance().loadFiles(mActivity, mSpace.mSourceType, mSpace.mSourceId, new ApiCallback<DropboxNetService.DropboxListResult>() {
            @Override
            public void onSuccess(DropboxNetService.DropboxListResult result) {
                // The entries are kept even when the fragment is detached; the footer and list
                // updates need it attached, since getString would fail otherwise.
                mEntries = result.mFiles;
                if (isAdded()) {
                    mFooterView.setUsedText(getString(R.string.dropbox_used_size, PathUtils.formatFileSize(result.mUsed)));
                    showFiles();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
            }
        });
    }

    /** The open folder's entries of the filter's kind: a grid of pictures, else the list. */
    private void showFiles() {
        // The open folder is the last in mFolders; the root uses an empty id, the same value
        // uploads get as their parent there.
        String folderId = mFolders.isEmpty() ? "" : mFolders.getLast().mFileId;
        mFolderView.setVisibility(mFolders.isEmpty() ? View.GONE : View.VISIBLE);
        mFolderView.setText(mFolders.isEmpty() ? "" : getString(R.string.dropbox_folder_up, mFolders.getLast().mFileName));
        List<Dropbox> shown = new ArrayList<>();
        for (Dropbox dropbox : mEntries) {
            // mFilter == 0 must be tested first, because FILTER_TYPES[0] is null. Otherwise
            // folders are dropped, and a file stays only if its extension's category is among the
            // row's kinds. For example, with mFilter 2 a file that fromExtension maps to File_Pdf
            // stays and an audio file does not.
            if (mFilter == 0 || !dropbox.isDir && Arrays.asList(FILTER_TYPES[mFilter]).contains(FileCategory.fromExtension(dropbox.mExtension))) {
                shown.add(dropbox);
            }
        }
        // Newest modification time first; uploads are then put ahead of everything, unsorted, in
        // the order they were added.
        Collections.sort(shown, (a, b) -> Long.compare(b.mLastModifyTime, a.mLastModifyTime));
        shown.addAll(0, mUploads);
        boolean grid = mFilter == 1;
        mImageGrid.setVisibility(grid ? View.VISIBLE : View.GONE);
        mFileListView.setVisibility(grid ? View.GONE : View.VISIBLE);
        // The same list object feeds both views; the grid takes its items without the day header
        // rows.
        DropboxFileList fileList = new DropboxFileList(shown, null, folderId, DropboxSort.DropboxSortOrder.Time);
        if (grid) {
            mImageAdapter.setList(fileList.items.isEmpty() ? new ArrayList<>() : withoutHeaders(fileList.items));
            mImageAdapter.notifyDataSetChanged();
        } else {
            mFileAdapter.setFileList(fileList);
        }
    }

    /**
     * Keeps only real entries, dropping the rows marked mIsTimeline that serve as day headers.
     */
    private static List<Dropbox> withoutHeaders(List<Dropbox> items) {
        List<Dropbox> files = new ArrayList<>();
        for (Dropbox dropbox : items) {
            if (!dropbox.mIsTimeline) {
                files.add(dropbox);
            }
        }
        return files;
    }

    /** The past searches or the results show over the files while the search box is in use. */
    private void showSearchState() {
        // History shows only while the box has focus, is empty and there is history; results show
        // whenever there is text, focus or not.
        boolean searching = mSearchInput.getText().length() > 0;
        mHistoryView.setVisibility(mSearchInput.hasFocus() && !searching && !mHistory.isEmpty() ? View.VISIBLE : View.GONE);
        mResultView.setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Moves a repeated keyword to the front instead of listing it twice. For example, [a, b,
        // c] searched with b becomes [b, a, c], and an eleventh keyword pushes out the oldest.
        mHistory.remove(keyword);
        mHistory.add(0, keyword);
        while (mHistory.size() > MAX_HISTORY) {
            mHistory.remove(mHistory.size() - 1);
        }
        // Stored as one newline-joined string under a key per space, so each space keeps its own
        // history.
        historyPrefs().edit().putString(historyKey(), TextUtils.join("\n", mHistory)).apply();
        mHistoryAdapter.notifyDataSetChanged();
        // The results adapter also gets the keyword, and the results area is re-evaluated after
        // the results land.
        DropboxManager.getInstance().search(mActivity, mSpace.mSourceType, mSpace.mSourceId, keyword, new ApiCallback<List<Dropbox>>() {
            @Override
            public void onSuccess(List<Dropbox> result) {
                mResultAdapter.setResults(result, keyword);
                showSearchState();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
            }
        });
    }

    private void loadHistory() {
        String saved = historyPrefs().getString(historyKey(), "");
        // An empty saved string means no history; splitting it would yield one empty keyword.
        if (!saved.isEmpty()) {
            mHistory.addAll(Arrays.asList(saved.split("\n")));
        }
    }

    private SharedPreferences historyPrefs() {
        return mActivity.getSharedPreferences("dropbox_search_history", Context.MODE_PRIVATE);
    }

    private String historyKey() {
        // Scope name plus source id; for example, a User space with id u1 gives User|u1.
        return mSpace.mSourceType.name() + "|" + mSpace.mSourceId;
    }

    /** A folder opens in the list; a file on its own page. */
    private void open(Dropbox dropbox) {
        // Day header rows and any entry whose upload state is not Uploaded do nothing when tapped.
        if (dropbox == null || dropbox.mIsTimeline || !Dropbox.UploadState.Uploaded.equals(dropbox.mUploadStatus)) {
            return;
        }
        if (dropbox.isDir) {
            // Clears the search so the folder's contents are not hidden behind the results area.
            mSearchInput.setText("");
            mFolders.add(dropbox);
            showFiles();
            return;
        }
        startActivity(FileDetailActivity.newIntent(mActivity, dropbox, mSpaceState));
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type, limited to sources that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_RENAME is DropboxManager's request code; a successful rename reloads this space,
        // on top of the refresh that DropboxRenameActivity itself triggers.
        if (REQUEST_PICK_FILE == requestCode && Activity.RESULT_OK == resultCode && data != null && data.getData() != null) {
            readAndUpload(data.getData());
        } else if (DropboxManager.REQUEST_RENAME == requestCode && Activity.RESULT_OK == resultCode) {
            refreshDropbox();
        }
    }

    /** Reads the picked file off the main thread, then uploads it as a row of the open folder. */
    private void readAndUpload(Uri uri) {
        ContentResolver resolver = mActivity.getContentResolver();
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                // The whole file is read into memory in 8 KB chunks; any IO or runtime failure,
                // including a null stream, yields null.
                try (InputStream in = resolver.openInputStream(uri)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes == null) {
                    ToastUtil.showToast(R.string.dropbox_upload_fail);
                    return;
                }
                Dropbox upload = new Dropbox();
                // A local id unique to this upload; it keys mUploadBytes and lets the row be found
                // for cancel and retry until the server gives the real entry.
                upload.mFileId = "upload-" + UUID.randomUUID();
                upload.mFileName = displayName(resolver, uri);
                // The parent is the folder open when reading finishes, not necessarily the one
                // open when the file was picked.
                upload.mParentId = mFolders.isEmpty() ? "" : mFolders.getLast().mFileId;
                upload.mFileSize = bytes.length;
                upload.mSourceType = mSpace.mSourceType;
                upload.mSourceId = mSpace.mSourceId;
                upload.mLastModifyTime = System.currentTimeMillis();
                mUploads.add(upload);
                mUploadBytes.put(upload.mFileId, bytes);
                upload(upload);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    private void upload(Dropbox upload) {
        // Also used for retries: the row shows as uploading again and sends the same bytes.
        upload.mUploadStatus = Dropbox.UploadState.Uploading;
        showFiles();
        DropboxManager.getInstance().uploadFile(mActivity, mSpace.mSourceType, mSpace.mSourceId, upload.mParentId, upload.mFileName,
                mUploadBytes.get(upload.mFileId), new ApiCallback<Dropbox>() {
                    @Override
                    public void onSuccess(Dropbox dropbox) {
                        // The temporary row and its bytes go; the new entry appears once
                        // refreshDropboxData reloads this list from the server.
                        mUploads.remove(upload);
                        mUploadBytes.remove(upload.mFileId);
                        DropboxBaseActivity.refreshDropboxData();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The row and its bytes stay, marked failed, so onReupload can try again.
                        upload.mUploadStatus = Dropbox.UploadState.Fail;
                        if (isAdded()) {
                            showFiles();
                        }
                        ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
                    }
                });
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        // For content URIs the provider's display name is used; other schemes, or a query with no
        // row, fall back to the last path segment.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /** A row's own buttons: its actions, and cancelling or retrying its upload. */
    private class RowListener implements DropboxFileItem.ItemActionListener {

        /**
         * Selecting is not used in this list, which runs in Default mode.
         */
        @Override
        public void onSelect(Dropbox dropbox) {
        }

        @Override
        public void onExpand(Dropbox dropbox) {
            ArrayList<String> items = new ArrayList<>();
            // Sending to a contact is offered for files only; rename, move and delete are offered
            // for every entry.
            if (!dropbox.isDir) {
                items.add(getString(R.string.send_to_contact));
            }
            items.add(getString(R.string.rename));
            items.add(getString(R.string.move));
            items.add(getString(R.string.delete));
            ItemListDialog dialog = new ItemListDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("DATA_ITEMS_LIST", items);
            args.putString("DATA_ITEMS_TITLE", dropbox.getFullName());
            dialog.setArguments(args);
            // The dialog reports the chosen text, which onRowAction matches against the same
            // string resources.
            dialog.setOnItemClickListener(item -> {
                dialog.dismiss();
                onRowAction(dropbox, item);
            });
            dialog.show(getFragmentManager(), "DROPBOX_ROW_ACTIONS");
        }

        @Override
        public void onCancel(Dropbox dropbox) {
            // Removes the row and its bytes from this list, whether the upload is running or has
            // failed.
            mUploads.remove(dropbox);
            mUploadBytes.remove(dropbox.mFileId);
            showFiles();
        }

        @Override
        public void onReupload(Dropbox dropbox) {
            upload(dropbox);
        }
    }

    private void onRowAction(Dropbox dropbox, String item) {
        // Sending needs no file right; every other action is checked with hasFileRight first.
        if (getString(R.string.send_to_contact).equals(item)) {
            DropboxManager.getInstance().sendToContact(mActivity, dropbox);
            return;
        }
        if (!DropboxManager.getInstance().hasFileRight(mActivity, dropbox, dropbox.mSourceId)) {
            ToastUtil.showToast(R.string.no_right_ops_this_file);
            return;
        }
        if (getString(R.string.rename).equals(item)) {
            // Started for a result so onActivityResult can reload this space after a rename.
            startActivityForResult(com.selnotro.atwork.modules.dropbox.activity.DropboxRenameActivity.newIntent(mActivity, dropbox), DropboxManager.REQUEST_RENAME);
        } else if (getString(R.string.move).equals(item)) {
            // The move picker is started without a result; the list reloads through
            // refreshDropboxData when the move succeeds.
            MoveToDropboxActivity.start(mActivity, dropbox.mDomainId, dropbox.mSourceId, dropbox.mSourceType, dropbox.mParentId,
                    new ArrayList<>(Collections.singletonList(dropbox.mFileId)));
        } else if (getString(R.string.delete).equals(item)) {
            List<String> ids = Collections.singletonList(dropbox.mFileId);
            DropboxManager.getInstance().deleteFiles(mActivity, ids, dropbox.mParentId, dropbox.mDomainId, dropbox.mSourceType,
                    dropbox.mSourceId, new DropboxNetService.DropboxDeleteCallback() {
                        @Override
                        public void onSuccess(List<Dropbox> dropboxes) {
                            // The ids come from the entries the server reports as deleted; they
                            // are dropped from local storage before every list reloads.
                            List<String> gone = new ArrayList<>();
                            for (Dropbox deleted : dropboxes) {
                                gone.add(deleted.mFileId);
                            }
                            DropboxManager.getInstance().removeDropboxes(mActivity, gone);
                            DropboxBaseActivity.refreshDropboxData();
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // This code gets the delete-specific no-right toast; any other failure
                            // is reported as a network error.
                            ToastUtil.showToast(errorCode == 204003 ? R.string.no_right_delete_file : R.string.dropbox_network_error);
                        }
                    });
        }
    }
}
