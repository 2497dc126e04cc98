/*
 * Shows one guide page: an image given by resource id and, when asked, a button that opens
 * MainActivity and closes the activity hosting the guide. newInstance packs both values into the
 * arguments that onCreateView reads.
 */
package cc.mstudy.mspfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.MainActivity;

public class GuideFragment extends BaseFragment {

    public static final String SHOW_BTN = "show_btn";
    public static final String IMAGE_RES = "iamge_res";

    /**
     * Creating through here is what fills the arguments; onCreateView calls getBoolean on
     * getArguments() and would throw on a fragment without them.
     */
    public static GuideFragment newInstance(int imgaeRes, boolean showBtn) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_BTN, showBtn);
        bundle.putInt(IMAGE_RES, imgaeRes);

        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);

        Bundle bundle = getArguments();
        // Missing values fall back to a hidden button and resource id 0.
        boolean showBtn = bundle.getBoolean(SHOW_BTN, false);

        int imageRes = bundle.getInt(IMAGE_RES, 0);

        ((ImageView) rootView.findViewById(R.id.image)).setImageResource(imageRes);

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setVisibility(showBtn ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is GONE; finish() closes the guide activity
        // after MainActivity starts, so Back from MainActivity does not return to it.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });

        return rootView;
    }

}
