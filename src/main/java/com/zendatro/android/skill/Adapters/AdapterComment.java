/*
 * Shows a dialog where the user rates someone and writes a titled comment, then posts it to the
 * review URL of the given UserDetailEntity. onCreate inflates the layout and sizes its container
 * to 80% of the screen width. onClick checks the two text fields, sends the comment through
 * RemoteInteractor and dismisses the dialog. The OnDataLoad passed in is called only when the
 * server reports success, so the caller can reload its data.
 */
package com.zendatro.android.skill.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CommentEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.OnDataLoad;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class AdapterComment  extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    PersianTextview submit_comment;
    PersianEditedText title,comment;
    RatingBar rate;
    LinearLayout linearLayout;
    UserDetailEntity userDetailEntity;
    OnDataLoad onDataLoad;

    /**
     * Keeps the host Activity for screen measurement and most toasts; userDetailEntity supplies
     * the review URL, and onDataLoad is called after a successful post.
     */
    public AdapterComment(Activity a ,UserDetailEntity userDetailEntity,OnDataLoad onDataLoad) {
        super(a);
        this.onDataLoad = onDataLoad;
        this.userDetailEntity = userDetailEntity;
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        submit_comment = (PersianTextview) findViewById(R.id.submit_comment);
        title = (PersianEditedText) findViewById(R.id.username);
        rate = (RatingBar) findViewById(R.id.rate);
        comment = (PersianEditedText) findViewById(R.id.comment);
        linearLayout = (LinearLayout)findViewById(R.id.ln);

        // Width comes from the activity's display; for example, a 1080-pixel-wide screen gives a
        // container 864 pixels wide, with its height wrapping the content.
        Display display = c.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(width*0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        submit_comment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_comment:
                // The comment is checked before the title, so with both blank only the comment
                // prompt appears; because of trim, whitespace-only input counts as blank.
                if (comment.getText().toString().trim().equals("")){
                    Toast.makeText(c,"لطفا نظر خود را وارد کنید",Toast.LENGTH_SHORT).show();
                }else if (title.getText().toString().trim().equals("")){
                    Toast.makeText(c,"لطفا یک عنوان وارد کنید",Toast.LENGTH_SHORT).show();
                }else {

                    RemoteInteractor remoteInteractor = new RemoteInteractor<>();
                    // The rating is sent as the text of a float, so 3.5 stars becomes "3.5"; the
                    // comment and title are sent untrimmed.
                    remoteInteractor.addComment(userDetailEntity.url_review_add, String.valueOf(rate.getRating()), comment.getText().toString(), title.getText().toString(), new IRemoteCallback<CommentEntity>() {
                        @Override
                        public void onRemoteSuccess(CommentEntity response) {
                            Toast.makeText(getContext(),"نظر شما با موفقیت ثبت شد",Toast.LENGTH_LONG).show();
                            onDataLoad.onLoad();
                        }

                        @Override
                        public void onRemoteFailure(String message, int type) {
                            Toast.makeText(c,message,Toast.LENGTH_SHORT).show();

                        }
                    });

                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
