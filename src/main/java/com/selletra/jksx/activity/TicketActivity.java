/*
 * Ticket-buying screen for one competition, opened through start() with the competition id, its
 * theme and an image URI. initView reads those extras, limits what the ID-card field accepts and
 * asks the server for the ticket types. The reply fills two parallel lists: the data objects and
 * the labels shown in a picker dialog. Choosing a type copies its name, price and ids into fields.
 * Submit checks the form and posts the order; the reply sends the user either to the payment
 * screen or, for orders under 1, straight to a success toast and the purchased-tickets screen, and
 * then this screen closes.
 */
package com.selletra.jksx.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.Ticket;
import com.selletra.jksx.bean.PayOrder;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_ticket)
public class TicketActivity extends BaseActivity {

    private final static String TAG = TicketActivity.class.getSimpleName();

    @ViewInject(R.id.tv_selectGame)
    private TextView tv_selectGame;
    @ViewInject(R.id.et_name)
    private EditTextWithDelete et_name;
    @ViewInject(R.id.et_sfz)
    private EditTextWithDelete et_sfz;
    @ViewInject(R.id.et_phone)
    private EditTextWithDelete et_phone;
    @ViewInject(R.id.rl_selectGame)
    private RelativeLayout rl_selectGame;
    @ViewInject(R.id.tv_ticket)
    private TextView mButton;

    private String theme;
    private String imageUri;
    /**
     * Parallel to items: index i here is the ticket type whose label is items[i], so the dialog's
     * position picks from both lists.
     */
    private List<Ticket.Data> item = new ArrayList<Ticket.Data>();
    /**
     * Dialog labels built in LoadTtData, each one a ticket name followed by its fee.
     */
    private List<String> items = new ArrayList<String>();
    private String mPhone;
    private String mName;
    private String mSfz;
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    /**
     * This and the next three fields stay null until a type is chosen in the dialog; LoadData
     * sends them as they are.
     */
    private Double money;
    private String selectGame;
    private String compId;
    private String ticketId;
    private String id;
    PayReq req;
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(TicketActivity.this, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout, the @ViewInject fields and the @Event handler; it must run before
        // initView, which uses et_sfz.
        x.view().inject(this);
        initView();

    }


    /**
     * The extra keys written here have to match the ones initView reads back.
     */
    public static void start(Context context, String id, String theme, String imageUri) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("theme", theme);
        intent.putExtra("imageUri", imageUri);
        intent.setClass(context, TicketActivity.class);
        context.startActivity(intent);
    }

    /**
     * Registered by the xUtils injection for the back button, the ticket-type row and the submit
     * button.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.ib_left_top_bar, R.id.rl_selectGame, R.id.tv_ticket})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar://返回
                finish();
                break;
            case R.id.rl_selectGame:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Copies the labels at tap time; if the type request has not returned or has
                // failed, the list is empty, no type can be picked, and submit then stops at the
                // ticket-type check.
                final String[] ticketTypes = items.toArray(new String[items.size()]);
                builder.setItems(ticketTypes, new DialogInterface.OnClickListener() {
                    // 设置一个下拉的列表选择项
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_selectGame.setText(ticketTypes[which]);
                        Log.i(TAG, "which:" + which);
                        // which indexes item directly, because both lists are filled in the same
                        // loop and in the same order.
                        selectGame = item.get(which).getName();
                        money = item.get(which).getMoney();
                        compId = item.get(which).getCompId();
                        ticketId = item.get(which).getTicketId();
                    }
                });
                builder.show();
                break;
            case R.id.tv_ticket:
                mName = et_name.getText().toString();
                mSfz = et_sfz.getText().toString();
                mPhone = et_phone.getText().toString();

                // Checks run in a fixed order and stop at the first gap, e.g. with no type chosen
                // only the ticket-type toast appears, even if every text field is empty.
                if (TextUtils.isEmpty(selectGame)) {
                    Toast.makeText(this, "请选择购票种类", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mName)) {
                    Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mPhone)) {
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mSfz)) {
                    Toast.makeText(this, "请填写身份证", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sent only when all four inputs are non-empty; their format is not checked here.
                LoadData();

                break;
        }
    }

    private void initView() {
        imageUri = getIntent().getStringExtra("imageUri");
        theme = getIntent().getStringExtra("theme");
        id = getIntent().getStringExtra("id");
        // Only characters from the R.string.can_input resource can be typed, while the keyboard
        // stays a plain text one.
        et_sfz.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @Override
            protected char[] getAcceptedChars() {
                // Reads the resource again on each call.
                return getResources().getString(R.string.can_input).toCharArray();
            }
        });

        sharedPreferences = new SharedPreferencesUtil(this);
        // Read once here and sent with every order from this screen.
        userId = sharedPreferences.getString("user_id");

        // Started while the screen opens, so ticket types can arrive before the user taps the
        // picker row.
        LoadTtData();
    }

    private void LoadTtData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        // Asks for the ticket types of the competition id passed to start().
        XUtil.Post(AppConfig.getToBuyComp(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Ticket>() {
                    }.getType();
                    Ticket ct = gson.fromJson(result, type);
                    // Only a result of 1 fills the lists; anything else leaves the picker empty
                    // and shows no message.
                    if (ct.getResult() == 1) {
                        for (Ticket.Data rs : ct.getData()) {
                            item.add(rs);
                            // Label for the dialog, e.g. a fee of 50.0 is shown as 50.0 inside the
                            // parentheses after the name.
                            items.add(rs.getName() + " （费用:" + rs.getMoney() + "元）");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // The only feedback when loading fails; the picker stays empty.
                Toast.makeText(TicketActivity.this, "网络连接失败,暂无购票种类,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the order built from the chosen type, the competition theme and the buyer's name,
     * phone and ID number.
     */
    private void LoadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("compId", compId);
        map.put("compTheme", theme);
        map.put("ticketId", ticketId);
        map.put("ticketName", selectGame);
        map.put("buyerName", mName);
        map.put("buyerPhone", mPhone);
        map.put("buyerIdcord", mSfz);
        map.put("money", money);
        map.put("userId", userId);
        XUtil.Post(AppConfig.getBuyComp(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<PayOrder>() {
                    }.getType();
                    PayOrder mgs = gson.fromJson(result, type);
                    // A result of 1 with order data continues; any other result is shown as an
                    // existing purchase for this phone and ID number.
                    if (mgs.getResult() == 1) {
                        if (mgs.getData() != null) {
                            // Orders of 1 or more go to payment with the returned order id;
                            // smaller amounts, e.g. 0, need no payment and are reported as bought.
                            if(mgs.getData().getMoney()>=1){
                            PaymentActivity.start(TicketActivity.this, mgs.getData().getCompTheme(), mgs.getData().getTicketName(), mgs.getData().getMoney(), imageUri, mgs.getData().getId());
                        }
                        else {
                                Toast.makeText(TicketActivity.this,"购票成功", Toast.LENGTH_SHORT).show();
                                BuyTicketActivity.start(TicketActivity.this);
                            }
                            // Closes this screen in both branches, but only when order data came
                            // back; a result of 1 with no data leaves the screen open with no
                            // message.
                            finish();}
                    } else {
                        Toast.makeText(TicketActivity.this, "此用户手机号和身份证已存在购票信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed order request is only logged; the user sees no message.
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }
}
