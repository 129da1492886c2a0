/*
 * Shows a four-step ticket walkthrough: a list of step titles beside one image, with the current
 * step highlighted. The selected index is the only shared state. The back button and
 * nextButtonClicked move it by one, and showItemAtIndex clamps it into range and refreshes both
 * the list and the image. The adapter reads the index while drawing rows to choose each title's
 * colour.
 */
package com.fendenex.ungallery.home.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fendenex.ungallery.R;

import java.util.ArrayList;
import java.util.Objects;

public class TicketWidgetFragment extends WidgetFragment {

    private ImageView ivContent;
    private ArrayList<String> steps;
    private ArrayList<Integer> images;

    private int selectedIndex;
    StepListController listController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_ticket, container, false);
        ListView lvTicketStep = rootView.findViewById(R.id.lv_step_list);
        ImageButton btnBack = rootView.findViewById(R.id.btn_back);
        // Animates the back button through a half turn once the view is created.
        btnBack.animate().rotation(180).start();

        ivContent = rootView.findViewById(R.id.iv_content_image);
        // steps and images are parallel lists, where entry i of images is the picture for title i.
        // showItemAtIndex indexes images with a value clamped only against steps.size(), so images
        // needs at least as many entries.
        steps = new ArrayList<>();
        steps.add("1. INTRODUCTION");
        steps.add("2. NUMBER OF VISITORS");
        steps.add("3. ITEMS");
        steps.add("4. SELECT THE VISITING TIME");
        images = new ArrayList<>();
        images.add(R.drawable.ticket_page_1);
        images.add(R.drawable.ticket_page_2);
        images.add(R.drawable.ticket_page_3);
        images.add(R.drawable.ticket_page_4);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemAtIndex(selectedIndex - 1);
            }
        });

        // The adapter and ivContent must both exist before showItemAtIndex(0) below, which calls
        // notifyDataSetChanged and sets the image.
        listController = new StepListController();
        lvTicketStep.setAdapter(listController);

        showItemAtIndex(0);
        return rootView;
    }

    @Override
    public void nextButtonClicked() {
        showItemAtIndex(selectedIndex + 1);
    }

    /**
     * Clamps the requested index to 0..steps.size()-1 rather than rejecting it. Back on step 0
     * (index -1) stays on 0, and next on the last step (index 4 with four steps) stays on 3. It
     * then redraws the list so the highlight moves, and loads the matching image.
     */
    private void showItemAtIndex(int index) {
        selectedIndex = index;
        if (selectedIndex >= steps.size()) {
            selectedIndex = steps.size() - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        listController.notifyDataSetChanged();
        ivContent.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), images.get(selectedIndex), null));
    }

    private class StepListController extends BaseAdapter {

        private final LayoutInflater mInflater;

        /**
         * Needs the fragment to be attached, since it takes the inflater from getActivity().
         */
        public StepListController() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Object getItem(int position) {
            return steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_step_item, parent, false);
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(steps.get(position));

            // Recycled rows keep their old colour, so both branches set it: red for the selected
            // step, blue for the rest.
            if (selectedIndex == position) {
                holder.textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.red));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.main_blue));
            }
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
