/*
 * Row in the cloud-drive search results that shows a file or folder with its icon, full name and
 * size. The first occurrence of the search keyword in the name is coloured. All three constructors
 * inflate the layout, so the row works whether it is built in code or from XML.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.file.util.FileIconUtil;

public class DropboxSearchResultItem extends LinearLayout {

    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileIconView;

    public DropboxSearchResultItem(Context context) {
        super(context);
        initView(context);
    }

    public DropboxSearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DropboxSearchResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_dropbox_search_result, this);
        fileIconView = (ImageView) root.findViewById(R.id.file_icon);
        fileNameView = (TextView) root.findViewById(R.id.file_name);
        fileSizeView = (TextView) root.findViewById(R.id.file_size);
    }

    public void setFile(Dropbox dropbox, String keyword) {
        // Folders get the folder icon; files get an icon chosen by FileIconUtil from the
        // extension.
        fileIconView.setImageResource(dropbox.isDir ? R.mipmap.icon_dropbox_item_dir : FileIconUtil.getIconRes(dropbox.mExtension));

        StringBuilder fileName = new StringBuilder(dropbox.mFileName);
        // A dot is always inserted before a non-empty extension: "report" with "pdf" gives
        // "report.pdf".
        if (!TextUtils.isEmpty(dropbox.mExtension)) {
            fileName.append(".").append(dropbox.mExtension);
        }

        fileNameView.setText(fileName.toString());
        fileSizeView.setText(PathUtils.formatFileSize(dropbox.mFileSize));
        // Size is hidden for folders but still set, so the text is current if the row is reused
        // for a file.
        fileSizeView.setVisibility(dropbox.isDir ? View.GONE : View.VISIBLE);

        // Runs after the final name is set, because the highlight reads the text back from the
        // view.
        highlightKeyword(fileNameView, keyword);
    }


    /**
     * Colours only the first, case-sensitive match: with "report.pdf" and keyword "port", indexOf
     * gives 2 and characters 2 to 6 are coloured; if nothing matches, the plain text stays.
     */
    private void highlightKeyword(TextView textView, String keyword) {
        int color = getContext().getResources().getColor(R.color.common_message_num_bg);
        String str = textView.getText().toString();
        if (!StringUtils.isEmpty(str)) {
            int index = str.indexOf(keyword);
            if (index != -1) {
                SpannableString ss = new SpannableString(str);
                ss.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ss);
            }
        }
    }
}
