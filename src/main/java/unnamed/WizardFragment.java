/*
 * Shows a wizard page with previous and next buttons and an SOS toggle. The toggle flips its
 * selected state, its on or off summary and the stored sos setting. Both buttons pop the back
 * stack, or, once it is empty, mark the wizard as skipped and replace the content view with
 * MainFragment.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.view.PreferenceItemToggle;

public class WizardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so onClick can update this row's summary text.
     */
    private PreferenceItemToggle sosToggle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        final View root = inflater.inflate(R.layout.fragment_wizard, container, false);

        root.findViewById(R.id.next).setOnClickListener(this);
        root.findViewById(R.id.previous).setOnClickListener(this);

        sosToggle = (PreferenceItemToggle) root.findViewById(R.id.sos_toggle);
        // The initial state comes from AppConfig.sosEnabled; clicks write the new value to the sos
        // key in SettingsStore.
        boolean sosEnabled = AppConfig.sosEnabled;
        sosToggle.setSummary(sosEnabled ? getString(R.string.on) : getString(R.string.off));
        sosToggle.setChecked(sosEnabled);
        sosToggle.setToggleClickListener(this);

        return root;
    }

    @Override
    public void onClick(View view) {

        // Previous and next share one path. While the back stack has entries, one is popped;
        // only when none are left is "skip_wizard" stored and MainFragment swapped into the
        // content view.
        if (view.getId() == R.id.previous || view.getId() == R.id.next) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                SettingsStore.getInstance().putBoolean("skip_wizard", true);
                FragmentTransaction ft = fragmentManager.getTransaction();
                ft.setCustomAnimations(R.anim.up2down_enter,
                                       R.anim.up2down_exit);
                ft.replace(android.R.id.content,
                           BaseFragment.instantiate(context,
                                   MainFragment.class.getName(), null));
                ft.commit();
            }
        } else {
            // Other clicks come from the toggle and are identified by its Integer tag; only
            // R.id.sos_toggle is acted on.
            int id = ((Integer) view.getTag()).intValue();

            switch (id) {
            case R.id.sos_toggle:
                // Example: a toggle shown as on becomes unselected, its summary reads off and sos
                // is stored as false.
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                sosToggle.setSummary(
                selected ? getString(R.string.on) : getString(R.string.off));
                SettingsStore.getInstance().putBoolean("sos", selected);
                break;

            default:
                break;
            }
        }
    }
}
