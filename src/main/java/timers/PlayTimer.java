package timers;

// Type of ClearListView's play-time field; the view refreshes the time with its own schedule.
public class PlayTimer {
}
