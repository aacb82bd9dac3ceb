/*
 * Shows one page of the start guide. The position argument picks which of four guide images
 * appears: 0 to 3 map to them in order, and any other value keeps the layout's own image. The
 * start button reports onStartClicked to the host, and setContentVisible lets the host show or
 * hide the button area.
 */
package com.galrerel.rec.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrerel.rec.R;
import com.galrerel.rec.widget.ViewUtils;

public class StartGuideFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout contentLayout;
    private Button startButton;
    private ImageView guideImage;

    /**
     * Read in onCreate before onCreateView uses it. Without arguments it is 0, which shows the
     * first image.
     */
    private int position; // the position of this fragment among all the guide-fragments.

    private GuideListener listener;

    public static StartGuideFragment newInstance(int position) {
        StartGuideFragment fragment = new StartGuideFragment();
        Bundle args = new Bundle();
        args.putInt("arg_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return StartGuideFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement GuideListener fails here with ClassCastException.
        listener = (GuideListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            position = getArguments().getInt("arg_position");
        } else {
            position = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_start, container, false);

        initViews();

        return rootView;
    }

    private void initViews(){
        guideImage = (ImageView) ViewUtils.findView(rootView, R.id.start_fragment_img);
        contentLayout = (LinearLayout) ViewUtils.findView(rootView, R.id.start_fragment_in_view);
        startButton = (Button) ViewUtils.findView(rootView, R.id.start_fragment_in);
        // The button only exists once rootView is inflated, so initViews must run after inflate in
        // onCreateView.
        startButton.setOnClickListener(this);

        switch (position){
            case 0:
                guideImage.setImageResource(R.mipmap.start_guide_image_one);
                break;
            case 1:
                guideImage.setImageResource(R.mipmap.start_guide_image_two);
                break;
            case 2:
                guideImage.setImageResource(R.mipmap.start_guide_image_three);
                break;
            case 3:
                guideImage.setImageResource(R.mipmap.start_guide_image_four);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the start button is wired to this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()){
            case R.id.start_fragment_in:
                listener.onStartClicked();
                break;
        }
    }

    /**
     * This works only after onCreateView, because contentLayout is looked up there and is null
     * before. Hiding uses GONE, so the area takes no space in the layout.
     */
    public void setContentVisible(boolean visible){
        if(visible){
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    public interface  GuideListener{
        void onStartClicked();
    }
}
