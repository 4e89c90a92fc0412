// Stand-in for the support library's Fragment (name kept, lifecycle members obfuscated): extends the framework
// android.app.Fragment. Each framework callback also calls its obfuscated twin, so subclasses may override either
// spelling: onCreateView -> a(LayoutInflater,ViewGroup,Bundle), onViewCreated -> a(View,Bundle),
// onActivityCreated -> d(Bundle), onStart -> d(), onResume -> w(), onPause -> v_(), onDestroyView -> f().
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView; no view by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    /** onActivityCreated. */
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        d();
    }

    /** onStart. */
    public void d() {
    }

    @Override
    public void onResume() {
        super.onResume();
        w();
    }

    /** onResume. */
    public void w() {
    }

    @Override
    public void onPause() {
        super.onPause();
        v_();
    }

    /** onPause. */
    public void v_() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f();
    }

    /** onDestroyView. */
    public void f() {
    }

    /** getActivity, typed as the support FragmentActivity every host of these fragments is. */
    public final FragmentActivity k() {
        return (FragmentActivity) getActivity();
    }

    /** isAdded. */
    public final boolean p() {
        return isAdded();
    }
}
