package si.ralvelix.hhone.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.AppConstants;
import si.ralvelix.hhone.utils.RoomInfo;

/**
 * The search field: filters the rooms by name and, when no room matches, finds a hub by the typed
 * address ("discover by IP"). HomeFragment and RoomListFragment show it in their search container.
 */
public class SearchViewFragment extends Fragment {
    static Logger log = LoggerFactory.getLogger(SearchViewFragment.class);

    /**
     * The instance the screens show (MainActivity creates one).
     */
    static SearchViewFragment current;

    SearchView searchView;
    Button discoverButton;
    TextView messageView;
    String filterText = "";

    final SessionState appConfig = SessionState.getInstance();
    final SessionState host = appConfig;
    final SessionManager appState = SessionManager.getInstance();
    final SessionManager discovery = appState;
    final DiscoverFragmentHolder holder = new DiscoverFragmentHolder(this);

    public SearchViewFragment() {
        current = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = view.findViewById(R.id.searchView);
        discoverButton = view.findViewById(R.id.discoverByIpButton);
        messageView = view.findViewById(R.id.searchMessage);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.phone_search_hint));
        searchView.setOnClickListener(new SearchIconClickListener(this));
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new RoomNameInputFilter(this)});
        }
        if (filterText.length() > 0) {
            searchView.setQuery(filterText, false);
        }
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        discoverButton.setOnClickListener(new DiscoverByIpClickListener(this));
        updateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchView = null;
        discoverButton = null;
        messageView = null;
    }

    /**
     * @return The text the rooms are filtered by.
     */
    static String currentFilter() {
        return current == null ? "" : current.filterText;
    }

    /**
     * @return True when the room name matches the filter (case-insensitive part of the name).
     */
    static boolean matches(String roomName, String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return true;
        }
        return roomName != null && roomName.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Clears the filter and hides the keyboard.
     */
    public void collapse() {
        filterText = "";
        if (appConfig.discoverPhase == AppConstants.DiscoverByIPPhase.INPUT) {
            appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.NONE;
        }
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    /**
     * @return Number of known rooms matching the filter.
     */
    public int getCount() {
        int count = 0;
        discovery.roomsLock.lock();
        try {
            for (RoomInfo room : discovery.rooms.values()) {
                if (matches(room.name, filterText)) {
                    count++;
                }
            }
        } finally {
            discovery.roomsLock.unlock();
        }
        return count;
    }

    public void refresh() {
        updateView();
    }

    /**
     * Called when the search text changes.
     */
    void onFilterChanged(String text) {
        filterText = text == null ? "" : text;
        if (!isDiscovering()) {
            appConfig.messageId = 0;
            if (filterText.length() > 0) {
                appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.INPUT;
            }
        }
        updateView();
        Fragment parent = getParentFragment();
        if (parent instanceof RoomListFragment) {
            ((RoomListFragment) parent).refresh();
        }
    }

    /**
     * Called when the search text is submitted: finds a hub at that address when no room matches.
     */
    void onSubmit() {
        if (!isDiscovering() && filterText.trim().length() > 0 && getCount() == 0) {
            appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.START;
            startDiscovery();
        }
    }

    boolean isDiscovering() {
        return appConfig.discoverPhase == AppConstants.DiscoverByIPPhase.START
                || appConfig.discoverPhase == AppConstants.DiscoverByIPPhase.IDLE;
    }

    /**
     * Runs the discover-by-IP phase in appConfig.discoverPhase: START looks for a hub at the typed
     * address, IDLE loads the rooms of the hub found (or shows "no hub"), FINISHED shows the result.
     */
    void startDiscovery() {
        switch (appConfig.discoverPhase) {
            case START:
                String address = filterText.trim();
                appConfig.messageId = 0;
                if (address.length() == 0) {
                    appConfig.messageId = R.string.MOBILE_TEXT_NOHUB;
                    appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.FINISHED;
                } else {
                    new Thread(new HubLookupTask(this, address)).start();
                }
                updateView();
                break;
            case IDLE:
                String hubName = findHub(filterText.trim());
                if (hubName != null) {
                    appConfig.hubName = hubName;
                    new Thread(new RoomLoadTask(holder, hubName)).start();
                    updateView();
                } else {
                    appConfig.messageId = R.string.MOBILE_TEXT_NOHUB;
                    new DiscoverPhaseResetRunnable(holder).run();
                }
                break;
            default:
                updateView();
                break;
        }
    }

    /**
     * @return The name of the hub at the address, else of the last hub found, else of any hub; null when none.
     */
    private String findHub(String address) {
        String found = null;
        discovery.hubsLock.lock();
        try {
            for (Map.Entry<String, String> hub : discovery.hubs.entrySet()) {
                String hubAddress = hub.getValue();
                if (hubAddress != null && address.length() > 0 && (hubAddress.equals(address) || hubAddress.contains(address))) {
                    return hub.getKey();
                }
                if (found == null || hub.getKey().equals(appConfig.hubName)) {
                    found = hub.getKey();
                }
            }
        } finally {
            discovery.hubsLock.unlock();
        }
        return found;
    }

    /**
     * Shows the discover button and the "no hub" / "no rooms" text; after a discovery that found rooms,
     * clears the filter and shows the room list.
     */
    void updateView() {
        AppConstants.DiscoverByIPPhase phase = appConfig.discoverPhase;
        if (phase == AppConstants.DiscoverByIPPhase.FINISHED && appConfig.messageId == 0) {
            appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.NONE;
            filterText = "";
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.ROOMS_UPDATED));
        }
        if (getView() == null || discoverButton == null || messageView == null) {
            return;
        }
        boolean busy = isDiscovering();
        boolean noMatch = filterText.trim().length() > 0 && getCount() == 0;
        discoverButton.setVisibility(busy || noMatch ? View.VISIBLE : View.GONE);
        discoverButton.setEnabled(!busy);
        int messageId = appConfig.messageId;
        if (busy) {
            messageView.setText(R.string.phone_discovering);
            messageView.setVisibility(View.VISIBLE);
        } else if (messageId == R.string.MOBILE_TEXT_NOHUB || messageId == R.string.MOBILE_TEXT_NOROOMS) {
            messageView.setText(messageId);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows this fragment in a container of another fragment, taking it out of the fragment that showed it before.
     *
     * @return False when it could not be moved now.
     */
    boolean attachTo(Fragment parent, int containerId) {
        View parentView = parent.getView();
        if (!parent.isAdded() || parentView == null || parentView.findViewById(containerId) == null) {
            return true;
        }
        if (isAdded() && getParentFragment() == parent) {
            updateView();
            return true;
        }
        try {
            if (isAdded()) {
                FragmentManager previous = getParentFragmentManager();
                if (previous.isDestroyed()) {
                    return false;
                }
                previous.beginTransaction().remove(this).commitNowAllowingStateLoss();
            }
            parent.getChildFragmentManager().beginTransaction().replace(containerId, this).commitNowAllowingStateLoss();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
