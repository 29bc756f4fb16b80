/*
 * Base class for screens hosted by MainActivity. Each helper casts getActivity() to MainActivity
 * and forwards to it: switching, stacking or removing fragments, the back-press listener, tab
 * visibility, and the shared toolbar's title, icons and click actions. Most helpers do nothing
 * when the fragment is not attached. getActionbar and the right-icon, right-listener,
 * left-listener and clearRightIcon helpers have no such check.
 */
package co.zalretra.hamloodriver.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.listeners.ActionListener;
import co.zalretra.hamloodriver.widget.CustomActionbar;

/**
 * Every helper casts the host to MainActivity, so subclasses can only run inside that activity.
 */
public abstract class NavigationFragment extends Fragment {

    /**
     * pushFragment uses MainActivity.switchFragment, while replaceFragment uses
     * showFragmentFromTop. EndFragment and FactorFragment use replace for the call screen and push
     * for moving forward.
     */
    public void pushFragment(Fragment fragment, String title){
        if (getActivity()!= null)
            ((MainActivity)getActivity()).switchFragment(fragment, title);
    }

    public void replaceFragment(Fragment fragment, String title){
        if (getActivity()!= null)
            ((MainActivity)getActivity()).showFragmentFromTop(fragment, title);
    }

    public void showFragmentWithTitle(Fragment fragment, String title){
        if (getActivity()!= null){
            // A null title becomes an empty string before it reaches removeFragment.
            if (title == null)
                title = "";

            ((MainActivity)getActivity()).removeFragment(fragment, title);
        }
    }

    public void setToolbarListener(ActionListener actionListener){
        if (getActivity()!= null){
            ((MainActivity)getActivity()).setBackPressListener(actionListener);
        }
    }

    /**
     * Despite its name, this helper toggles the activity's tab visibility.
     */
    public void setDrawerEnabled(boolean isEnabled){
        if (getActivity()!= null){
            ((MainActivity)getActivity()).setTabsVisible(isEnabled);
        }
    }

    public void setActionbarTitle(String title){
        if (getActivity() != null)
            ((MainActivity)getActivity()).setActionBarTitle(title);
    }

    /**
     * There is no null guard, so this must only be called while the fragment is attached.
     */
    public CustomActionbar getActionbar(){
        return ((MainActivity)getActivity()).getToolbar();
    }

    public void setLeftIcon(int res){
        if (getActivity() != null){
            ((MainActivity)getActivity()).setActionBarIcon(res);
        }
    }

    /**
     * There is no null guard, so this, and the listener setters below, must only be called while
     * the fragment is attached.
     */
    public void setRightIcon(int res){
        ((MainActivity)getActivity()).setActionBarMenu(res);
    }

    public void setRightClickListener(View.OnClickListener onClickListener){
        ((MainActivity)getActivity()).setActionBarMenuClickListener(onClickListener);
    }

    public void setLeftClickListener(View.OnClickListener onClickListener){
        ((MainActivity)getActivity()).setActionBarIconClickListener(onClickListener);
    }
    /**
     * This passes 0 as the menu resource, through the same call that setRightIcon uses.
     */
    public void clearRightIcon(){
        ((MainActivity)getActivity()).setActionBarMenu(0);
    }

}
