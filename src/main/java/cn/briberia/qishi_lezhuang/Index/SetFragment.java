/*
 * Builds the settings tab: a button that opens the cart screen and, below it, the order list as a
 * nested OrderFragment. The nested fragment lives in this fragment's child FragmentManager, so it
 * is created with this fragment's view and is found again on later view creations instead of being
 * added twice. The host activity is cast to the listener interface on attach and released on
 * detach.
 */
package cn.briberia.qishi_lezhuang.Index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.briberia.base.BaseFragment;
import cn.briberia.qishi_lezhuang.R;
import cn.briberia.qishi_lezhuang.car.CarActivity;

/**
 * 设置页：购物车入口和用户的订单列表（OrderFragment）。
 * Activities that contain this fragment must implement the
 * {@link SetFragment.OnFragmentInteractionListener} interface.
 */
public class SetFragment extends BaseFragment {

    /**
     * Host activity seen as the listener; non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root view from the latest onCreateView; it is replaced each time the view is rebuilt.
     */
    private View _view;

    public SetFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_set, container, false);

        _view = view;

        //购物车按钮
        Button carBtn = (Button) _view.findViewById(R.id.car_btn);
        // Each click builds a fresh explicit Intent, so every tap starts a new cart screen from
        // this fragment's activity.
        carBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarActivity.class);
                startActivity(intent);
            }
        });

        //订单列表。切换标签后再次进入（attach）或重建时，子 FragmentManager 里已有它，不再重复添加
        if (getChildFragmentManager().findFragmentById(R.id.order_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.order_container, new OrderFragment())
                    .commit();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 宿主 Activity 必须实现 OnFragmentInteractionListener
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name in the message, so a wrongly hosted fragment fails
            // at attach time and the message says which activity lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
