/*
 * Shows one intro page by inflating the intro item layout and filling it from the fragment's
 * argument Bundle once the view exists. The title, text and image name are read under the TITLE,
 * TEXT and IMAGE keys, so whoever creates the fragment must set those arguments before it is
 * shown. The title is drawn in a font loaded from the app's assets, and the image name is turned
 * into a drawable resource id by ImageUtils.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.ImageUtils;

public class IntroItemFragment extends Fragment{
    private View view;
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String IMAGE = "image";
    public static final String SIDE_IMAGE = "side_image";

    public IntroItemFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view is kept in a field because initUI reads it rather than taking it as a
        // parameter, so this assignment must come before the call.
        this.view=view;
        initUI();
    }

    /**
     * Needs a non-null argument Bundle and an attached activity, since both are dereferenced
     * without checks.
     */
    private void initUI() {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "GothamBlack.otf");
        tvTitle.setTypeface(custom_font);
        tvTitle.setText(getArguments().getString(TITLE));
        TextView tvText = view.findViewById(R.id.tvText);
        tvText.setText(getArguments().getString(TEXT));
        ImageView stageImage = view.findViewById(R.id.ivImage);
        stageImage.setImageResource(ImageUtils.getImageByName(getArguments().getString(IMAGE)));
    }
}
