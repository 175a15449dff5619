/*
 * Stand-in for the support-v4 PreferenceFragment library, which no registry serves. The
 * platform's own android.preference.PreferenceFragment does the same work, so this class only
 * hands on to it.
 */
package android.support.v4.preference;

public class PreferenceFragment extends android.preference.PreferenceFragment {
}
