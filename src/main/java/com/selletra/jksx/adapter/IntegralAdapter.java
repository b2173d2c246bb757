/*
 * Shows one points record per row: its type text, the date part of its creation timestamp and the
 * score with a sign.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.Integral;

import java.util.List;

public class IntegralAdapter extends CommonAdapter<Integral.Data.Results>{
	private Context mcontext;
	private RelativeLayout layout;
	public IntegralAdapter(Context context, List<Integral.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext=context;
	}

	@Override
	public void convert(ViewHolder holder, Integral.Data.Results t, int position) {
		holder.setText(R.id.tv_name, t.getTypeCh());
		// Keeps the first ten characters, the yyyy-MM-dd part of the timestamp. A string shorter
		// than ten characters throws StringIndexOutOfBoundsException.
		holder.setText(R.id.tv_integral_time, t.getCreateDate().substring(0,10));
		// Only positive scores get a "+ " prefix, so 5 shows "+ 5", -3 shows "-3" and 0 shows "0".
		if (t.getScore()>0) {
			holder.setText(R.id.tv_integral, "+ "+t.getScore());
		}else {
			holder.setText(R.id.tv_integral, t.getScore()+"");
		}
	}

}
