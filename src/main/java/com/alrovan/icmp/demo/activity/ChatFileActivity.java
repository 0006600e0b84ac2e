/*
 * Lists the file and image messages of one chat conversation and lets the user filter them by file
 * name and open them. onCreate reads the peer id from the intent and collects the matching
 * messages from the local conversation into fileList. It then binds that list to a RecyclerView
 * through FileAdapter. search either swaps the adapter's data for a filtered copy or restores the
 * full list. Tapping a row opens the file or a viewer activity, and sends a read ack for
 * unacknowledged received one-to-one messages, while image thumbnails are decoded off the main
 * thread and cached by thumbnail path.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.ui.EaseShowNormalFileActivity;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.FileUtils;
import com.alrovan.icmp.demo.widget.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatFileActivity extends BaseActivity {
    FileAdapter fileAdapter;
    /**
     * Holds every file and image message found at creation. search always filters from it, so it
     * stays the full set while the adapter may show a filtered copy.
     */
    List<EMMessage> fileList;
    /**
     * Used as the conversation id when looking up the local conversation.
     */
    private String toUserId;
    EditText et_search;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_chat_file"));
        // Must be read before getFileList runs, because the conversation lookup depends on it.
        toUserId = getIntent().getStringExtra("to_user_id");
        // Builds fileList before the adapter is created below, which receives this same list as
        // its initial data.
        getFileList();
        et_search = (EditText) findViewById(getId("et_search"));
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returned to the framework: true marks the editor action as consumed.
                boolean handled = false;
                //false时继续向下执行，true时下面的代码不会被执行到
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A send action or an Enter key searches with the current text, and an empty
                    // field restores the full list.
                    hideSoftKeyboard();
                    search(et_search.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        final EmptyRecyclerView mRecyclerView = (EmptyRecyclerView) findViewById(getId("rv_list"));
        final TextView emptyView = (TextView) findViewById(getId("tv_no_result"));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only rewrites the empty-view message to name the typed text; filtering itself
                // happens only on send or Enter.
                emptyView.setText("未找到与"+s+"匹配的结果");
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setEmptyView(emptyView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        // Starts with the unfiltered list, so the screen shows every file and image message until
        // a search runs.
        fileAdapter = new FileAdapter(getLayoutId("item_chat_filer"),fileList);
        mRecyclerView.setAdapter(fileAdapter);
        hideSoftKeyboard();
    }

    @Override
    public void back(View view) {
        // Reports RESULT_OK to whichever activity started this one before closing.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * If no conversation exists for toUserId, fileList stays empty but non-null, so the adapter
     * and search still work.
     */
    private void getFileList() {
        fileList = new ArrayList<>();
        EMConversation con = EMClient.getInstance().chatManager().getConversation(toUserId);
        if (con != null){
            List<EMMessage> allList = con.getAllMessages();
            if (allList != null && allList.size() > 0){
                for (EMMessage message : allList){
                    // Only FILE and IMAGE messages are kept, so convert and search only ever see
                    // these two body types.
                    if (message.getType() == EMMessage.Type.FILE || message.getType() == EMMessage.Type.IMAGE){
                        fileList.add(message);
                    }
                }
            }
        }
    }


    /**
     * Binds one message per row and chooses icon, label and click behaviour by message type.
     */
    class FileAdapter extends BaseQuickAdapter<EMMessage, BaseViewHolder>{

        public FileAdapter(@LayoutRes int layoutResId, @Nullable List<EMMessage> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final EMMessage item) {
            final ChatFileActivity context = ChatFileActivity.this;
            SuperTextView st_item = helper.getView(getId("st_item"));
            EasySwipeMenuLayout esml_main = helper.getView(getId("esml_main"));
            // Swiping is disabled in both directions, so the swipe menu in the row layout never
            // opens.
            esml_main.setCanLeftSwipe(false);
            esml_main.setCanRightSwipe(false);
            // The icon view is reused by other rows; it remembers the message it shows now.
            st_item.getLeftIconIV().setTag(getId("st_item"), item);
            try {
                // getStringAttribute throws when the attribute is missing, and the label is then
                // cleared so a reused row does not keep an earlier sender name.
                String from = item.getStringAttribute("from_username");
                st_item.setLeftString(from);
            } catch (HyphenateException e) {
                e.printStackTrace();
                st_item.setLeftString("");
            }
            if (item.getType() == EMMessage.Type.FILE) {
                // File rows always show the same static file icon rather than a preview.
                Glide.with(ChatFileActivity.this)
                        .load(getDrawableId("ease_chat_item_file"))
                        .placeholder(getDrawableId("ease_chat_item_file"))
                        .into(st_item.getLeftIconIV());
                // The cast relies on FILE messages carrying a normal-file body.
                EMNormalFileMessageBody normalFileMessageBody = (EMNormalFileMessageBody) item.getBody();
                String filePath = normalFileMessageBody.getLocalUrl();
                // The file object is made at bind time, but its existence is checked at click
                // time, so a download finished in between is opened directly.
                final File file = new File(filePath);
                st_item.setLeftTopString(normalFileMessageBody.getFileName());
                st_item.setRightTvDrawableRight(ContextCompat.getDrawable(ChatFileActivity.this, getDrawableId("ic_action_next_item")));
                st_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A local copy is opened with the system handler; otherwise the viewer
                        // activity receives the whole message.
                        if (file.exists()) {
                            FileUtils.openFile(file, context);
                        } else {
                            context.startActivity(new Intent(context, EaseShowNormalFileActivity.class).putExtra("msg", item));
                        }
                        // The read ack is sent only for received, not yet acked, one-to-one
                        // messages; group messages are never acked here.
                        if (item.direct() == EMMessage.Direct.RECEIVE && !item.isAcked() && item.getChatType() == EMMessage.ChatType.Chat) {
                            try {
                                EMClient.getInstance().chatManager().ackMessageRead(item.getFrom(), item.getMsgId());
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (item.getType() == EMMessage.Type.IMAGE) {
                final EMMessage message = item;
                final EMImageMessageBody imgBody = (EMImageMessageBody) item.getBody();
                String filePath = imgBody.getLocalUrl();
                // The thumbnail path is derived from the full image's local path; it also serves
                // as the cache key in showImageView.
                String thumbPath = EaseImageUtils.getThumbnailImagePath(imgBody.getLocalUrl());
                st_item.setLeftTopString(imgBody.getFileName());
                showImageView(thumbPath, filePath, message, st_item.getLeftIconIV(), imgBody);
                st_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore clicks while the thumbnail is still downloading
                        if (imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                                imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                            return;
                        }
                        // A failed thumbnail download is restarted, but the click still goes on to
                        // open the large-image viewer.
                        if (imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.FAILED) {
                            EMClient.getInstance().chatManager().downloadThumbnail(message);
                        }
                        Intent intent = new Intent(context, EaseShowBigImageActivity.class);
                        File file = new File(imgBody.getLocalUrl());
                        // With the full image on disk the viewer gets its uri; otherwise it gets
                        // the message id and expected local path.
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("uri", uri);
                        } else {
                            String msgId = message.getMsgId();
                            intent.putExtra("messageId", msgId);
                            intent.putExtra("localUrl", imgBody.getLocalUrl());
                        }
                        if (message != null && message.direct() == EMMessage.Direct.RECEIVE
                                && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                            try {
                                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                            }catch (Exception e){e.printStackTrace();}
                        }
                        // The viewer is started after the ack attempt, whether or not that attempt
                        // succeeds.
                        context.startActivity(intent);
                    }
                });
            }
        }

        /**
         * Shows a cached thumbnail at once if one exists; otherwise it clears the view and decodes
         * a scaled bitmap in the background.
         */
        private void showImageView(final String thumbernailPath, final String localFullSizePath, final EMMessage message,
                final ImageView imageView, final EMImageMessageBody imgBody) {
            // Two messages sharing the same thumbnail path share one cached bitmap.
            Bitmap bitmap = EaseImageCache.getInstance().get(thumbernailPath);
            if (bitmap != null) {
                // thumbnail image is already loaded, reuse the drawable
                imageView.setImageBitmap(bitmap);
            } else {
                    // no earlier row's image stays while this one decodes
                    imageView.setImageDrawable(null);
                    // doInBackground runs off the main thread and onPostExecute runs back on it,
                    // so the view is only touched there.
                    new AsyncTask<Object, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Object... args) {
                            Bitmap bitmap = null;
                            File thumbnailFile = new File(thumbernailPath);
                            // Sources are tried in order: the derived thumbnail path, then the
                            // body's own thumbnail path, then, for sent messages only, the
                            // full-size local image. Each is scaled to fit within 160 by 160
                            // pixels.
                            if (thumbnailFile.exists()) {
                                bitmap = EaseImageUtils.decodeScaleImage(thumbernailPath, 160, 160);
                            } else if (new File(imgBody.thumbnailLocalPath()).exists()) {
                                bitmap = EaseImageUtils.decodeScaleImage(imgBody.thumbnailLocalPath(), 160, 160);
                            } else {
                                if (message.direct() == EMMessage.Direct.SEND) {
                                    if (localFullSizePath != null && new File(localFullSizePath).exists()) {
                                        bitmap = EaseImageUtils.decodeScaleImage(localFullSizePath, 160, 160);
                                    }
                                }
                            }
                            // A received image with no thumbnail on disk yields null, which leaves
                            // the image view empty.
                            return bitmap;
                        }

                        protected void onPostExecute(Bitmap image) {
                            // Null results are not cached, so a later bind tries the decode again.
                            // The image is shown only while the view still shows this message.
                            if (image != null) {
                                // Reference comparison with the tag set in convert: if the row was
                                // rebound to another message while decoding, this bitmap is
                                // skipped.
                                if (imageView.getTag(getId("st_item")) == message) {
                                    imageView.setImageBitmap(image);
                                }
                                // The bitmap is cached even when the row has moved on, so the next
                                // bind of this message hits the cache.
                                EaseImageCache.getInstance().put(thumbernailPath, image);
                            }
                        }
                    }.execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply carrying the searchflag request code triggers a search, using the
        // "name" extra as the query.
        if (resultCode == RESULT_OK){
            if (requestCode == searchflag){
                String content = data.getStringExtra("name");
                search(content);
            }
        }
    }

    /**
     * Request code matched in onActivityResult to recognise a search result.
     */
    final int searchflag = 100;
    /**
     * Matching is a case-sensitive substring test on the file name. For example, "rep" matches
     * "report.pdf" but not "Report.pdf". A null or empty query restores fileList.
     */
    private void search(String content) {
        if (!TextUtils.isEmpty(content)){
            // A fresh list is built on each call, so fileList itself is never changed by
            // filtering.
            List<EMMessage> chatFileList = new ArrayList<>();
            for (EMMessage file : fileList){
                if (file.getType() == EMMessage.Type.FILE){
                    EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) file.getBody();
                    if (fileMessageBody.getFileName().contains(content)){
                        chatFileList.add(file);
                    }
                }else if (file.getType() == EMMessage.Type.IMAGE){
                    // Image messages are matched by their image file name, the same field shown as
                    // the row title.
                    EMImageMessageBody imgBody = (EMImageMessageBody) file.getBody();
                    if (imgBody.getFileName().contains(content)){
                        chatFileList.add(file);
                    }
                }
            }
            // Replaces the adapter's data with the filtered list; if nothing matches, the list is
            // empty and the empty view shows its message.
            fileAdapter.setNewData(chatFileList);
        }else {
            fileAdapter.setNewData(fileList);
        }
    }
}
