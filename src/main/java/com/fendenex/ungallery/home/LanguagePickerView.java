/*
 * A single-choice language list built from two parallel string arrays: display names and language
 * codes. The adapter pre-selects the row whose code matches the device locale's three-letter
 * language code. A row click moves the selection and redraws the checkmarks.
 * getSelectedLanguageCode returns the code at the selected row.
 */
package com.fendenex.ungallery.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendenex.ungallery.R;

import java.util.Arrays;

public class LanguagePickerView extends LinearLayout {

    Context mContext;
    LanguageListController listController;

    public LanguagePickerView(Context context) {
        super(context);
        this.mContext = context;
        inflate(context, R.layout.view_language_picker, this);
        ListView lvLang = findViewById(R.id.lv_lang_list);
        listController = new LanguageListController(mContext);
        lvLang.setAdapter(listController);
        lvLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listController.setSelectedIndex(position);
            }
        });
    }

    /**
     * Returns null when selectedIndex is out of range, for example -1 when the device language is
     * missing from the code array.
     */
    public String getSelectedLanguageCode() {
        return listController.getItem(listController.selectedIndex);
    }

    public class LanguageListController extends BaseAdapter {
        private Context mContext;
        /**
         * Display names, paired by index with mLangCodeList; getCount uses this array's length and
         * getItem uses the code array's length.
         */
        private String[] mLangList;
        private String[] mLangCodeList;
        int selectedIndex = 0;

        public LanguageListController(Context context) {
            //init values
            mContext = context;
            mLangList = mContext.getResources().getStringArray(R.array.language_array);
            mLangCodeList = mContext.getResources().getStringArray(R.array.language_code_array);
            //locate default selected index
            String currentLanguageCode = context.getApplicationContext()
                    .getResources()
                    .getConfiguration().locale.getISO3Language();
            Log.i("language", "Current language code is " + currentLanguageCode);
            // indexOf returns -1 when there is no match, so no row shows as checked until the user
            // taps one.
            selectedIndex = Arrays.asList(mLangCodeList).indexOf(currentLanguageCode);
        }

        @Override
        public int getCount() {
            return mLangList.length;
        }

        @Override
        public String getItem(int position) {
            if (position >= 0 && position < mLangCodeList.length) {
                return mLangCodeList[position];
            } else {
                return null;//error
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        public class ViewHolder {
            private TextView tvAnswer;
            private ImageView imvIcon;
        }

        @Override
        public View getView(int position, View viewCurrent, ViewGroup arg2) {
            ViewHolder holder;
            View view;
            // Inflates a row and caches its views in the tag only for new rows; recycled rows
            // reuse the holder.
            if (viewCurrent == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        R.layout.answer_list_item,
                        null);
                holder.tvAnswer = view.findViewById(R.id.tv_answer);
                holder.imvIcon = view
                        .findViewById(R.id.imv_answer_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) viewCurrent.getTag();
                view = viewCurrent;
            }

            holder.tvAnswer.setText(mLangList[position]);
            // Exactly one row, at selectedIndex, gets the checked drawable; every other row gets
            // the empty box.
            if (position == selectedIndex) {
                holder.imvIcon.setImageResource(R.drawable.checkbox_true_detail_big_bl);
            } else {
                holder.imvIcon.setImageResource(R.drawable.bg_checkbox_bl);
            }
            return view;
        }

        /**
         * notifyDataSetChanged redraws the visible rows so the checkmark moves to the new
         * position.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }
}
