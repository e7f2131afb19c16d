/*
 * Loads last night's sleep states on a background task, turns each into a bar and adds up deep
 * sleep, restless time and awake count. onPostExecute then draws the chart and the totals on the
 * main thread. The task writes entries and the three totals and onPostExecute reads them, so these
 * fields pass data between the two halves and are reset on each run. The window runs from about
 * 21:00 the previous evening to 08:59 today, local time, for the address saved under data_address.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.utils.MyBarDataSet;
import com.obneno.ring.bizzaroplus.utils.SPUtils;
import com.obneno.ring.bizzaroplus.utils.SleepUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Sleep details: last night's filtered states as bars (deep 8, restless 5, awake 3, coloured by
 * MyBarDataSet) and the night's totals, counted as SleepFragment counts them.
 */
public class SleepDetailFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.bar_chart)
    BarChart barChart;
    @BindView(R.id.tv_sleep_totals)
    TextView tvTotals;

    /**
     * Filled on the background thread and read in onPostExecute, and cleared at the start of each
     * run.
     */
    private final List<BarEntry> entries = new ArrayList<>();
    private long sleepTime;
    private long restlessTime;
    private int awakeCnt;

    public static SleepDetailFragment newInstance() {
        return new SleepDetailFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sleep_detail;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.sleep_detail));
        new GetNightTask().execute();
    }

    @OnClick(R.id.ll_back)
    public void onClick(View view) {
        popFragment();
    }

    public class GetNightTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String address = (String) SPUtils.get(getContext(), "data_address", "");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Milliseconds are not zeroed, so both bounds keep the current time's millisecond
            // part. Midnight minus 3 h gives 21:00 the evening before; plus 9 h minus 60 s gives
            // 08:59.
            long start = calendar.getTimeInMillis() - 3 * 3600 * 1000;
            long end = calendar.getTimeInMillis() + 9 * 3600 * 1000 - 60 * 1000;
            // Rows reach SleepUtils.filter in ascending recvTime. The loop below treats list as
            // time-ordered when it subtracts neighbouring times.
            List<StateModel> list = SleepUtils.filter(DataSupport.where("recvTime BETWEEN ? AND ? AND address=?",
                    String.valueOf(start), String.valueOf(end), address).order("recvTime ASC").find(StateModel.class));
            entries.clear();
            sleepTime = 0;
            restlessTime = 0;
            awakeCnt = 0;
            // Each state lasts until the next sample, so the last item has no length and gets no
            // bar. An empty or one-item list gives no bars and zero totals.
            for (int i = 0; i < list.size() - 1; i++) {
                int state = list.get(i).getState();
                // For example, a state 3 at 01:00 followed by a sample at 01:30 adds 1,800,000 ms
                // of deep sleep.
                long length = list.get(i + 1).getRecvTime() - list.get(i).getRecvTime();
                if (state == 3) {
                    sleepTime += length;
                } else if (state == 4) {
                    // State 4 is counted per sample, not timed: two awake samples in a row count
                    // as 2.
                    awakeCnt++;
                } else if (state == 5) {
                    restlessTime += length;
                }
                // Bar heights are 8 for state 3, 5 for state 5 and 3 for every other state,
                // including 4.
                entries.add(new BarEntry(i, state == 3 ? 8 : state == 5 ? 5 : 3));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MyBarDataSet dataSet = new MyBarDataSet(entries, getString(R.string.sleep_detail));
            dataSet.setColors(getResources().getColor(R.color.deep_sleep), getResources().getColor(R.color.restless),
                    getResources().getColor(R.color.awake));
            barChart.setData(new BarData(dataSet));
            DecimalFormat hours = new DecimalFormat("#.##");
            // Converts milliseconds to hours with at most two decimals: 5,400,000 ms gives 1.5 and
            // 4,000,000 ms gives 1.11.
            tvTotals.setText(getString(R.string.deep_sleep) + " " + hours.format(sleepTime / 3600000f) + " " + getString(R.string.hours)
                    + "   " + getString(R.string.restless) + " " + hours.format(restlessTime / 3600000f) + " " + getString(R.string.hours)
                    + "   " + getString(R.string.awake) + " " + awakeCnt + " " + getString(R.string.count));
        }
    }
}
