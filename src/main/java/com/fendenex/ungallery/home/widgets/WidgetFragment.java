/*
 * Base fragment for home widgets whose hooks do nothing by default; infoButtonClicked reports
 * false, and subclasses override the hooks they handle.
 */
package com.fendenex.ungallery.home.widgets;

import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.model.Hint;

public class WidgetFragment extends Fragment{

    public WidgetFragment() {

    }

    public WidgetFragment(Hint hint) {

    }

    public void displayViewWithHint(Hint hint) {

    }

    public boolean infoButtonClicked() {
        return false;
    }

    public void nextButtonClicked() {

    }
}
