// Stand-in for the RMSwitch library (com.rm.rmswitch), which no registry reachable here serves: a
// plain Switch whose taps are told to its observers. setChecked tells nobody, as the app's observers
// call it themselves.
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    /** A tap lands here (performClick); it flips the state, then tells every observer. */
    @Override
    public void toggle() {
        super.toggle();
        for (RMSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, isChecked());
        }
    }
}
