/*
 * Drives the start page screen: it binds the fragment layout, observes the home page view model's
 * UI data and renders it either into the start page view or into a connection-error panel. A start
 * page view model shared with the host controls whether the title-picker button shows and when
 * thumbnails reload, and it handles app-config refetches and issue deletion. Scrolling of the page
 * is forwarded to an externally set listener, and title-picker dialogs opened as children get a
 * selection callback that shows a snackbar. The binding exists only between onViewCreated and
 * onDestroyView, so every callback that touches views checks it for null first.
 */
package se.synenia.media.reader.screens.startpage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import autodispose2.AutoDispose;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.Unit;

import org.koin.android.compat.SharedViewModelCompat;
import org.koin.android.compat.ViewModelCompat;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.databinding.DialogConnectionErrorBinding;
import se.synenia.media.reader.databinding.FragmentStartPageBinding;
import se.synenia.media.reader.event.StartPageAskRemoveIssueEvent;
import se.synenia.media.reader.event.net.NoInternetCause;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.job.DeleteOldStartPagesJob;
import se.synenia.media.reader.screens.ConnectionErrorViewUtil;
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter.OnStarPageFragmentContentScrolled;
import se.synenia.media.reader.screens.startpage.model.HomePageModel;
import se.synenia.media.reader.screens.startpage.model.HomePageModel.StartPageContent;
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.EventObserver;
import se.synenia.media.reader.utils.PrenlyDialogBuilder;
import se.synenia.media.reader.utils.SnackBarHelper;
import se.synenia.media.reader.widget.startpage.StartPageComponentAwareScrollView;
import se.synenia.prenly.domain.model.HttpError;
import se.synenia.prenly.domain.model.IssueInfo;
import se.synenia.prenly.domain.model.StartPageData;

import timber.log.Timber;

/**
 * Its lifecycle callbacks must run in Android order: onAttach sets the activity, onCreate
 * subscribes the view models, onViewCreated binds views, and onDestroyView and onDetach undo those
 * steps.
 */
public class StartPageFragment extends BaseFragment {

    /**
     * Kept as a field so onDestroyView can remove the same listener instance that onViewCreated
     * added.
     */
    @Nullable
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * Set only when the host context is a StartPageActivity and cleared in onDetach; while null,
     * onCreate skips its wiring and the error-panel actions do nothing.
     */
    @Nullable
    private StartPageActivity activity;

    @Nullable
    private OnStarPageFragmentContentScrolled onStarPageFragmentContentScrolled;

    /**
     * Held from onCreate because the page content usually arrives later, and updateStartPage
     * passes this bundle to the start page view's init for restoring state.
     */
    @Nullable
    private Bundle savedInstanceState = null;

    /**
     * Both models are created lazily on the first getValue; the home page model is scoped to this
     * fragment, while sharedViewModel gives a start page model shared with the host activity.
     */
    private final Lazy<HomePageViewModel> homePageViewModel = ViewModelCompat.viewModel(this, HomePageViewModel.class);
    private final Lazy<StartPageViewModel> startPageViewModel =
            SharedViewModelCompat.sharedViewModel(this, StartPageViewModel.class);

    /**
     * Non-null only from onViewCreated until onDestroyView sets it back to null.
     */
    @Nullable
    private FragmentStartPageBinding binding = null;

    public StartPageFragment() {
        // The layout id goes to the Fragment constructor, which inflates it; onViewCreated then
        // binds to the inflated view.
        super(R.layout.fragment_start_page);
    }

    public static StartPageFragment newInstance() {
        return new StartPageFragment();
    }

    public void setOnContentScrolledListener(OnStarPageFragmentContentScrolled listener) {
        // Each call replaces the previous receiver; passing null stops scroll notifications.
        this.onStarPageFragmentContentScrolled = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof StartPageActivity) {
            activity = (StartPageActivity) context;
        } else {
            Timber.e("Attached to incorrect activity!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        // The activity is still null when onAttach saw a different host, and then no child
        // listener or view-model subscription is set up.
        if (activity == null) { // something went wrong
            return;
        }

        // Registering in onCreate, before any dialog is shown, also covers a title-picker dialog
        // that the child manager restores after recreation.
        getChildFragmentManager().addFragmentOnAttachListener(this::handleChildFragmentAttached);

        homePageViewModel
                .getValue()
                .subscribeForHomePageUiState();

        // Observed with the fragment's lifecycle rather than the view's, so an event can arrive
        // while no view exists, hence the binding check.
        homePageViewModel
                .getValue()
                .uiEvents()
                .observe(this, new EventObserver<>((Boolean refreshed) -> {
                    if (binding != null) {
                        binding.startPage.viewRefreshed();
                    }
                    return Unit.INSTANCE;
                }));
    }

    /** Extracts the start page data from a model holding loaded content. */
    @Nullable
    private static StartPageData getStartPageData(@NonNull HomePageModel homePageModel) {
        // Callers must pass a model whose content is not an Error; updateStartPage calls this only
        // in that branch, and the result may still be null.
        return ((StartPageContent.Content) homePageModel.getStartPageContent()).getStartPageData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding = FragmentStartPageBinding.bind(view);

        // Uses the view lifecycle owner so this observer is removed when the view is destroyed and
        // re-added for a new view.
        homePageViewModel
                .getValue()
                .uiData()
                .observe(getViewLifecycleOwner(), this::updateStartPage);

        StartPageComponentAwareScrollView scrollView = binding.scrollView;
        onScrollChangedListener = () -> notifyContentScrolled(scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    private void notifyContentScrolled(View v) {
        // While the fragment is not resumed, scroll changes are dropped, including those from
        // layout passes before onResume.
        if (onStarPageFragmentContentScrolled != null && this.isResumed()) {
            onStarPageFragmentContentScrolled.onScrolled(v.getScrollY(), v.getId());
        }
    }

    private void handleChildFragmentAttached(@NonNull FragmentManager fm, Fragment childFragment) {
        if (childFragment instanceof UserTitlePickerDialog) {
            ((UserTitlePickerDialog) childFragment).setOnTitleSelectedListener(getOnTitleSelectedListener());
        }
    }

    @Override
    public void onResume() {
        if (binding != null) {
            // Debounce emits only after one second without further clicks, so three quick taps
            // open a single dialog, one second after the last tap.
            RxView.clicks(binding.userTitlePickerButton)
                    .debounce(1L, TimeUnit.SECONDS, Schedulers.computation())
                    .to(AutoDispose.autoDisposable(lifecycleScopeProvider))
                    .subscribe(event -> showTitlePickerDialog());
        }

        // A new click subscription is made on each resume, and AutoDispose disposes it through
        // lifecycleScopeProvider.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        startPageViewModel
                .getValue()
                .showTitlePicker()
                .to(AutoDispose.autoDisposable(lifecycleScopeProvider))
                .subscribe(show -> {
                    if (binding == null) {
                        return;
                    }
                    // When shown, the margin view is INVISIBLE so it keeps its space beside the
                    // button; when hidden, both are GONE and take no space.
                    if (show) {
                        binding.userTitlePickerButton.setVisibility(View.VISIBLE);
                        binding.buttonStartMargin.setVisibility(View.INVISIBLE);
                    } else {
                        binding.userTitlePickerButton.setVisibility(View.GONE);
                        binding.buttonStartMargin.setVisibility(View.GONE);
                    }
                });

        startPageViewModel
                .getValue()
                .reloadThumbnailsIfNeededFlow
                .to(AutoDispose.autoDisposable(lifecycleScopeProvider))
                .subscribe(s -> reloadThumbnailsIfNeeded());
    }

    public void reloadThumbnailsIfNeeded() {
        // Callable from outside; without a view it does nothing.
        if (binding == null) {
            return;
        }

        binding.startPage.reloadThumbnailsIfNeeded();
    }

    public void updateStartPage(@NonNull HomePageModel homePageModel) {
        if (binding == null) {
            return;
        }

        // Called on every model, error or not, before the content is inspected.
        binding.startPage.viewRefreshed();

        StartPageContent startPageContent = homePageModel.getStartPageContent();
        if (startPageContent instanceof StartPageContent.Error) {
            StartPageContent.Error errorContent = (StartPageContent.Error) startPageContent;

            // On error, old entries are cleared so stale content does not sit behind the error
            // panel.
            binding.startPage.clearEntries();
            showConnectionErrorView(errorCause(errorContent.getThrowable()));

        } else {
            StartPageData startPageData = getStartPageData(homePageModel);
            String startPageChecksum = homePageModel.getStartPageChecksum();
            String startPageWithTitlesChecksum = homePageModel.getStartPageWithTitlesChecksum();

            // If either the data or the checksum is null, nothing more is done and the current
            // error state stays as it is.
            if (startPageData != null && startPageChecksum != null) {

                binding.startPage.init(
                        startPageChecksum,
                        startPageWithTitlesChecksum,
                        startPageData,
                        savedInstanceState,
                        homePageModel.getUserPreferredTitle(),
                        this::refreshStartPageInvoked);

                hideConnectionErrorView();
                // Runs only after a successful init, with the checksum of the start page just
                // shown.
                new DeleteOldStartPagesJob(startPageChecksum).execute();
            }
        }
    }

    private UserTitlePickerDialog.OnTitleSelectedListener getOnTitleSelectedListener() {
        return this::handleTitleSelected;
    }

    private void handleTitleSelected(int titleId, String titleName) {
        // A null or empty name shows no snackbar; selecting still happened.
        if (!TextUtils.isEmpty(titleName)) {
            SnackBarHelper.showSnackBar(
                    getString(
                            se.synenia.media.reader.base.R.string.snackbar_title_selected,
                            titleName));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (binding != null) {
            // Lets the start page view store its own state in the same bundle that onCreate later
            // receives.
            binding.startPage.onSaveInstanceState(outState);
        }
    }

    private void showTitlePickerDialog() {
        UserTitlePickerDialog userTitlePickerDialog = new UserTitlePickerDialog();
        // The child fragment manager is used so the attach listener from onCreate installs the
        // selection callback.
        userTitlePickerDialog.show(getChildFragmentManager(), "user_title");
    }
    //region Connection-error screen.
    // -------------------------------------------------

    private void showConnectionErrorView(NoInternetCause connectionErrorState) {
        if (binding == null) {
            return;
        }

        DialogConnectionErrorBinding connectionErrorDialog =
                binding.noInternetHolder;
        // If the panel is already visible, it is not filled in a second time.
        if (connectionErrorDialog.getRoot().getVisibility() == View.VISIBLE) {
            // Already shown.
            return;
        }

        // The panel details are applied in a task posted through Dispatch.async.main rather than
        // immediately.
        Dispatch.async.main(() -> {
            showConnectionErrorDetails(connectionErrorState, connectionErrorDialog);
        });
    }

    private void showConnectionErrorDetails(
            NoInternetCause state, DialogConnectionErrorBinding connectionErrorDialog) {

        // A value of 0 is passed as the tint when the fragment is detached.
        int tintColor = (activity != null) ? activity.getTabBarTintColor() : 0;

        ConnectionErrorViewUtil.INSTANCE.displayConnectionErrorView(state,
                connectionErrorDialog,
                this::openMyContentFromError,
                this::retryAndHideError,
                tintColor);
    }

    private void openMyContentFromError(View view) {
        if (activity != null) {
            activity.openMyContentTab();
        }
    }

    private void retryAndHideError(View view) {
        // The refetch is requested first and the panel is then hidden, without waiting for the
        // result.
        refreshStartPageInvoked();
        hideConnectionErrorView();
    }

    private void refreshStartPageInvoked() {
        startPageViewModel.getValue().fetchAppConfig(true);
    }

    private void hideConnectionErrorView() {
        if (binding == null) {
            return;
        }

        // The panel is hidden in a task posted through Dispatch.async.main, which reads binding
        // when it runs.
        Dispatch.async.main(() ->
                binding.startPage.findViewById(R.id.no_internet_holder).setVisibility(View.GONE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The scroll listener is removed and the start page view is destroyed before the binding
        // is dropped, while the views are still reachable.
        if (binding != null) {
            if (onScrollChangedListener != null) {
                binding.scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
            }
            binding.startPage.destroy();
        }

        binding = null;
    }
    // -------------------------------------------------
    //endregion

    public void onEventMainThread(final StartPageAskRemoveIssueEvent event) {
        // Without a view, the request to remove an issue is ignored.
        if (binding != null) {
            openRemoveIssueDialog(event.issueInfo);
        }
    }

    private void openRemoveIssueDialog(IssueInfo issue) {
        // Without a context, getString below would fail, so no dialog is built.
        if (getContext() == null) {
            return;
        }

        // The positive action deletes the issue and closes the dialog; the negative action only
        // dismisses it.
        new PrenlyDialogBuilder(
                        activity,
                        getString(se.synenia.media.reader.base.R.string.archive_delete_issue),
                        getString(se.synenia.media.reader.base.R.string.archive_delete_issue_sub),
                        dialog -> removeIssue(issue, dialog),
                        Dialog::dismiss,
                        null)
                .setOkButtonContentDescription(getString(se.synenia.media.reader.base.R.string.ok_delete_download))
                .show();
    }

    private void removeIssue(@NonNull IssueInfo issue, Dialog dialog) {
        // Deletion is delegated to the shared model by the issue's identifier, and the dialog
        // closes right after the request.
        startPageViewModel.getValue().deleteIssue(issue.getIdentifier());
        dialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference drops the activity once the fragment detaches; later error-panel
        // actions then do nothing.
        activity = null;
    }

    private NoInternetCause errorCause(Throwable error) {
        // A ServerUnreachableError maps to UNREACHABLE_SERVER; any other throwable, including
        // null, maps to NO_INTERNET.
        if (error instanceof HttpError.ServerUnreachableError) {
            return NoInternetCause.UNREACHABLE_SERVER;
        } else {
            return NoInternetCause.NO_INTERNET;
        }
    }

    public interface ActivityVoidCallback {

        void run(StartPageActivity activity);
    }
}
