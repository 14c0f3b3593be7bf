/*
 * Shows a custom instructions screen whose get-started button records that the app has been
 * started before and asks the hosting activity to remove the instructions. The layout is inflated
 * in onCreateView, and the button listener is attached in onViewCreated, so the click path exists
 * only once the view has been created.
 */
package se.synenia.media.reader.screens.instructions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.utils.Preferences

class CustomInstructionFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_custom_instructions, container, false)
        return view
    }

    private fun onGetStartedClick(view: View) {
        // The flag is saved before the removal flow starts; if the host is not a
        // StartPageActivity, the flag is still set but the screen stays.
        Preferences.setAppStartedBefore(true)
        (requireActivity() as? StartPageActivity)?.startRemoveInstructionsFragmentFlow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches on the fragment's background instead of letting them
        // reach views underneath.
        view.isClickable = true
        view.isFocusable = true
        view.findViewById<View>(R.id.custom_instructions_get_started_button)
            .setOnClickListener(::onGetStartedClick)
    }
}
