/*
 * Builds one text line per day from the sport rows of the saved band address and shows the lines
 * in a plain list. A background task loads rows with State 1 or 2 from Constant.MAX_DAY days
 * before today's midnight to the end of today, and groups them by calendar day, newest first. Each
 * day's step total is turned into distance and calories, and onPostExecute hands the lines to an
 * ArrayAdapter. The days list carries the result between the two halves and is rebuilt on each
 * run; days with no rows get no line.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;
import com.obneno.ring.bizzaroplus.utils.SportCalculateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Sport details: each day's steps, distance and calories, newest first, back to Constant.MAX_DAY
 * days, from the StateModel rows of "data_address".
 */
public class SportDetail2Fragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_days)
    ListView lvDays;

    private final List<String> days = new ArrayList<>();

    public static SportDetail2Fragment newInstance() {
        return new SportDetail2Fragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.sport_detail));
        new GetDaysTask().execute();
    }

    @OnClick(R.id.ll_back)
    public void onClick(View view) {
        popFragment();
    }

    public class GetDaysTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String address = (String) SPUtils.get(getContext(), "data_address", "");
            String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Gives the last millisecond of today: midnight plus 86,400,000 ms minus 1, with the L
            // making the sum a long.
            long end = calendar.getTimeInMillis() + 24 * 3600 * 1000L - 1;
            // Goes back MAX_DAY whole days from today's midnight, so the window covers MAX_DAY + 1
            // calendar days, counting today.
            calendar.add(Calendar.DAY_OF_MONTH, -Constant.MAX_DAY);
            List<StateModel> models = DataSupport.where("recvTime BETWEEN ? AND ? AND address=? AND (State=1 OR State=2)",
                    String.valueOf(calendar.getTimeInMillis()), String.valueOf(end), address)
                    .order("recvTime DESC").find(StateModel.class);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // LinkedHashMap keeps keys in first-seen order. Rows arrive in descending recvTime, so
            // that order is newest day first.
            Map<String, List<StateModel>> byDay = new LinkedHashMap<>();
            for (StateModel model : models) {
                String day = dayFormat.format(model.getRecvTime());
                if (!byDay.containsKey(day)) {
                    byDay.put(day, new ArrayList<StateModel>());
                }
                // Inserting at index 0 puts each day's rows back in ascending time, so dayTotal
                // sees them oldest first.
                byDay.get(day).add(0, model);
            }
            days.clear();
            for (Map.Entry<String, List<StateModel>> day : byDay.entrySet()) {
                // The day's rows are reduced to one step count, which then drives both distance
                // and calories.
                int steps = StateModel.dayTotal(day.getValue());
                // The unit setting defaults to kilometers, and any other stored value gives miles.
                String distance = unit.equals("kilometers") ? SportCalculateUtils.kmCount(getContext(), steps) + " km"
                        : SportCalculateUtils.milesCount(getContext(), steps) + " mi";
                days.add(day.getKey() + "   " + steps + " " + getString(R.string.steps) + "   " + distance
                        + "   " + SportCalculateUtils.calorieCount(getContext(), steps));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            lvDays.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, days));
        }
    }
}
