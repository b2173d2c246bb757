/*
 * Binds each message to a row: an unread marker shown when isRead is 0, plus a label, title,
 * relative time and icon for the types "zan", "no_zan" and "comment". The "T" in the timestamp is
 * replaced with a space so that timeLogic can parse it through strToDate with yyyy-MM-dd HH:mm:ss.
 * timeLogic turns the age in seconds into Chinese relative text and returns its input when parsing
 * fails. Any other type leaves the label, text and icon views as they were.
 */
package com.selletra.jksx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.Message;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的消息界面适配器类
 */
public class MessageAdapter extends CommonAdapter<Message.Data.Results> {
	private Context mcontext;
	private ImageView mFlag;

	public MessageAdapter(Context context, List<Message.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext = context;
	}

	@Override
	public void convert(ViewHolder holder, Message.Data.Results t, int position) {

		mFlag = holder.getView(R.id.tv_flag);// 是否已读标志
		// 根据字段isRead来判断是否已读
		if (t.getIsRead() == 0) {// 为0时表示未读
			// Visibility is changed only when it differs from the target; any isRead value other
			// than 0 counts as read.
			if (mFlag.getVisibility() == View.GONE) {
				mFlag.setVisibility(View.VISIBLE);
			}

		} else {// 已读
			if (mFlag.getVisibility() == View.VISIBLE) {
				mFlag.setVisibility(View.GONE);
			}

		}
		// 点赞-------------------------------------------------
		if (t.getType().equals("zan")) {
			holder.setText(R.id.tv_zan, "点赞");
			holder.setText(R.id.tv_comment, t.getTitle());
			holder.setText(R.id.tv_time, timeLogic(t.getCreateDate().replace("T", " ")));
			holder.setImageDrawable(R.id.iv_icon, mcontext.getResources().getDrawable(R.drawable.ic_zan_1));
			// 取消点赞-------------------------------------------------
		} else if (t.getType().equals("no_zan")) {
			holder.setText(R.id.tv_zan, "取消赞");
			holder.setText(R.id.tv_comment, t.getTitle());
			holder.setText(R.id.tv_time, timeLogic(t.getCreateDate().replace("T", " ")));
			holder.setImageDrawable(R.id.iv_icon, mcontext.getResources().getDrawable(R.drawable.ic_no_zan));
			// 评论-------------------------------------------------
		} else if (t.getType().equals("comment")) {
			holder.setText(R.id.tv_zan, "评论");
			holder.setText(R.id.tv_comment, t.getTitle());
			holder.setText(R.id.tv_time, timeLogic(t.getCreateDate().replace("T", " ")));
			holder.setImageDrawable(R.id.iv_icon, mcontext.getResources().getDrawable(R.drawable.ic_comment_1));
		}
	}
	/**
	 * 将时间字符串转换成相对当前时间的描述（如"刚刚"、"3小时前"）
	 * 
	 * @param time
	 *            格式为yyyy-MM-dd HH:mm:ss的时间字符串
	 * @return 相对时间的描述，不在任何区间内或无法解析时返回原字符串
	 */
	public static String timeLogic(String time) {
		// 先判断当前时间与该数据的时间的间隔
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.DAY_OF_MONTH);
		// The current time must be read before setTime below, because the same Calendar is then
		// moved to the message time.
		long currentTimeMillis = calendar.getTimeInMillis();// 当前时间的毫秒表示形式
		Date strToDate = strToDate(time, "yyyy-MM-dd HH:mm:ss");// 将String类型的时间字符串解析成时间对象
		if (strToDate == null) {// 为空或无法解析时返回原字符串
			return time;
		}
		calendar.setTime(strToDate);// 以前的时间
		long timeInMillis = calendar.getTimeInMillis();// 以前时间的毫秒值
		// 计算之间时间差的秒
		long difference = (currentTimeMillis - timeInMillis) / 1000;
		StringBuffer sb = new StringBuffer();
		// Traced examples: 7500 s gives 7500/3600 = 2, "2小时前"; 100000 s falls in [86400, 172800)
		// and gives "昨天". A gap of 0 or a negative gap (a future time) matches no branch and
		// returns the input string.
		if (difference>0&&difference<60) {
			time = sb.append("刚刚").toString();
		}else if(difference>=60&&difference<60*60){
			time = sb.append(difference/60+"分钟前").toString();
		}else if(difference>=60*60&&difference<60*60*24){
			time = sb.append(difference/3600+"小时前").toString();
		}else if(difference>=60*60*24&&difference<60*60*24*2){
			time = sb.append("昨天").toString();
		}else if(difference>=60*60*24*2&&difference<60*60*24*3){
			time = sb.append("前天").toString();
		}else if(difference>=60*60*24*3&&difference<=60*60*24*30){
			time = sb.append(difference/3600/24+"天前").toString();
		}else if(difference>=60*60*24*30){
			// Months count as 30 days, so 7776000 s gives 7776000/3600/24/30 = 3, "3个月前".
			time = sb.append(difference/3600/24/30+"个月前").toString();
		}
		return time;
	}

	// 所使用的 Format 字符串定义见 SimpleDateFormat
	/**
	 * 将传进来的String类型的时间字符串解析成时间对象
	 * 
	 * @param time
	 *            解析的时间字符串
	 * @param format
	 *            解析时间字符串时候要的格式
	 * @return 返回解析好后的时间对象，解析失败或字符串为空时返回null
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date strToDate(String time, String format) {

		Date date = null;
		// Null or empty input returns null without parsing, which timeLogic treats as "return the
		// input as is".
		if (TextUtils.isEmpty(time)) {
			return date;
		}

		// A new SimpleDateFormat is built on every call, using the default locale and time zone.
		// DateFormat.parse(String) can succeed on a leading match and ignore trailing text.
		DateFormat df = new SimpleDateFormat(format);
		try {// 避免解析异常导致程序报错
				// 根据format表示的格式来解析time时间字符串
			date = df.parse(time);
		} catch (ParseException e) {

			// On a parse failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return date;
	}

}
