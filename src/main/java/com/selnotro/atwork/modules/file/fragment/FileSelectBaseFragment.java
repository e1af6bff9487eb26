package com.selnotro.atwork.modules.file.fragment;

import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

/**
 * Base of the screens that pick files to send: the picked files and their limit.
 */
public abstract class FileSelectBaseFragment extends BaseFragment {

    /** The most files picked at once. */
    public static final int MAX_SELECT_COUNT = 9;

    @Override
    protected void initViews(View view) {
        initView(view);
    }

    protected abstract void initView(View view);

    /** Picks the file, or drops it when it was picked. */
    protected abstract void toggleFile(FileCategory fileCategory);

    protected abstract List<FileCategory> getSelectedFiles();

    /** Whether picking one more file goes over the limit; the user is told so. */
    protected boolean isOverSelectLimit(FileCategory fileCategory) {
        // With 8 picked a ninth is allowed; with 9 the tenth is refused.
        if (getSelectedFiles().size() >= MAX_SELECT_COUNT) {
            // The toast names the limit, 9.
            toast(getString(R.string.max_select_files, String.valueOf(MAX_SELECT_COUNT)));
            return true;
        }
        return false;
    }

    protected void toastRes(int resId) {
        ToastUtil.showToast(resId);
    }
}
