/*
 * Fills one repair-report row with the equipment's factory, name and model, its purchase date, and
 * the repair reason, using fixed labels. The row has no click handling.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.Repairs;

import java.util.List;

public class RepairsAdapter extends CommonAdapter<Repairs.Data.Results> {
    private Context mcontext;
    private RelativeLayout layout;
    public RepairsAdapter(Context context, List<Repairs.Data.Results> datas, int layoutId) {
        super(context, datas, layoutId);
        mcontext = context;
    }

    @Override
    public void convert(ViewHolder holder, final Repairs.Data.Results t, int position) {

        holder.setText(R.id.rp_equipmentFactory,t.getEquipmentFactory());
        holder.setText(R.id.rp_equipmentName,t.getEquipment());
        holder.setText(R.id.rp_equipmentType,"设备型号 : "+t.getEquipmentType());
        // Only the first ten characters of buyDate are kept, so any non-empty value must have at
        // least ten, or substring throws StringIndexOutOfBoundsException; an empty date leaves the
        // view as it was.
        if (!TextUtils.isEmpty(t.getBuyDate())){
            holder.setText(R.id.rp_buyDate,t.getBuyDate().substring(0,10));
        }
        holder.setText(R.id.rp_reporteReason,"报修原因 : "+t.getReporteReason());
    }

}
