package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.CircleFriends;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DataUtil;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * Adapter for the friends-circle feed: avatar, name, relative time, text, optional picture and
 * comments.
 */
public class CircleFriendsAdapter extends CommonAdapter<CircleFriends.Data.Results> {

    private static final String TAG = "CircleFriendsAdapter";
    private List<CircleFriends.Data.Results> mDatas;
    private Context mcontext;
    private ImageView imageView;

    public CircleFriendsAdapter(Context context, List<CircleFriends.Data.Results> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final CircleFriends.Data.Results t, int position) {
        // Each field is set only when its value is non-empty; the picture and comments are cleared when
        // there are none, as a recycled row still shows another post's.
        if (!TextUtils.isEmpty(t.getImage())) {
            ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreview() + t.getImage(),(ImageView)helper.getView(R.id.iv_circle_head));
            imageLoad.getPicture1();
        }
        if(!TextUtils.isEmpty(t.getRealName())){

            helper.setText(R.id.nick_name,t.getRealName());

        }
        if(!TextUtils.isEmpty(t.getCreateDate())){

            // The "T" separator is turned into a space before the value goes to
            // DataUtil.timeLogic.
            helper.setText(R.id.circle_time, DataUtil.timeLogic(t.getCreateDate().replace("T"," ")));

        }
        if (!TextUtils.isEmpty(t.getRemark())){
            helper.setText(R.id.circle_content,t.getRemark());
        }
        imageView = (ImageView)helper.getView(R.id.circle_picture);
        if(!TextUtils.isEmpty(t.getPath())){
            if (imageView.getVisibility() == View.GONE){
                imageView.setVisibility(View.VISIBLE);
            }
            // The picture address is the preview base, then "/1920_1080/", then the path.
            ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/1920_1080/" + t.getPath(),(ImageView)helper.getView(R.id.circle_picture));
            imageLoad.getPicture2();
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Comments are shown as HTML: the commenter's name in colour, followed by the content, one per line
        if (t.getComments() != null && t.getComments().size()> 0){
            String comment="";
            List<CircleFriends.Data.Results.Comments> comments = t.getComments();
            // "<br />" goes only between entries, so n comments give n-1 breaks; for example 3
            // comments give 2.
            for ( int x = 0, y = comments.size(); x < y; x++) {
                // The name and content go through htmlText, so markup typed by users is escaped.
                // Only the font tag acts as markup.
                comment = comment+"<font color=\"#666699\">"+ htmlText(comments.get(x).getRealName())+ "："+"</font>";
                comment = comment + htmlText(comments.get(x).getContent());
                if(x != comments.size()-1){
                    comment = comment+"<br />";
                }
            }
            helper.setTextHtml(R.id.circle_comment,comment);
        } else {
            helper.setText(R.id.circle_comment, "");
        }
    }

    /**
     * A null value is shown as the literal text "null". Other text is entity-encoded, so "<b>"
     * becomes "&lt;b&gt;".
     */
    private static String htmlText(String text) {
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

}
