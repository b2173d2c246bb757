/*
 * Binds contact rows: each row shows the contact's name, and its invite button opens the SMS app
 * addressed to that contact with a fixed invitation text filled in. Nothing is sent from here; the
 * user confirms the message in the messaging app.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.ContactMember;

import java.util.List;

public class AddressBookAdapter extends CommonAdapter<ContactMember> {

    private Context mcontext;
    private RelativeLayout layout;
    private TextView mInvite;

    public AddressBookAdapter(Context context, List<ContactMember> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
    }

    @Override
    public void convert(ViewHolder helper, final ContactMember t, int position) {

        helper.setText(R.id.friendName, t.getContact_name());
        mInvite = (TextView)helper.getView(R.id.tv_mInvite);
        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "健康陕西人邀请函，要运动，用健康陕西人！推荐你一起来：http://www.invite-app.example/APP/QR_code/QR_code.html";
                // The message is only prepared here, not sent. The number comes from this row's
                // own item, which the listener holds as the final parameter.
                sendSmsWithBody(mcontext, t.getContact_phone(), message);

            }
        });

    }

    public void sendSmsWithBody(Context context, String number, String body) {
        // ACTION_SENDTO with an smsto: URI targets messaging apps; startActivity throws
        // ActivityNotFoundException when no installed app handles it.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + number));
        sendIntent.putExtra("sms_body", body);
        context.startActivity(sendIntent);
    }


}
