/*
 * Inflates the tech projects layout and keeps both the root view and the inflater in fields for
 * later use. Once the fragment's view has been created, it calls doLogic.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;

public class TechProjectsFragment extends Fragment {

    private LayoutInflater inflater;
    private View view;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tech_projects, container, false);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        doLogic();
    }

    private void doLogic() {

    }
}
