import java.util.Timer;
import java.util.Vector;

/**
 * State controlled wrapper around a Timer.
 * Tasks are handed to the timer on the first start, or when created while running or paused.
 */
public final class TaskScheduler implements StateControl {
   private final static int STATE_NEW = 0;
   private final static int STATE_CREATED = 1;
   private final static int STATE_RUNNING = 2;
   private final static int STATE_PAUSED = 3;
   private final static int STATE_DISPOSED = 4;

   private int state = STATE_NEW;

   private Timer timer;
   private Vector tasks = new Vector();

   public TaskScheduler(ScreenHost host) {
      this.timer = new Timer();

      state = STATE_CREATED;
   }

   final int getState() {
      return state;
   }

   public final RefreshTask createTask(Ticker2 ticker, int delay, int period) {
      RefreshTask task = new RefreshTask(ticker, delay, period);
      // Every task is tracked. It is scheduled now once the scheduler has started (a pause leaves
      // the timer running); before that it waits for the first start.
      tasks.addElement(task);

      if (this.state == STATE_RUNNING || this.state == STATE_PAUSED) {
         scheduleTask(task);
      }

      return task;
   }

   private void scheduleTask(RefreshTask task) {
      this.timer.schedule(task, task.delay, task.period);
   }

   public final void cancelTask(RefreshTask task) {
      task.cancel();

      tasks.removeElement(task);
   }

   public final void start() {
      switch (this.state) {
         // Falls through into STATE_PAUSED on purpose, so the first start hands every pending task
         // to the timer and then marks the scheduler running.
         case STATE_CREATED: {
            for(int i=0; i<tasks.size(); i++){
               scheduleTask((RefreshTask)tasks.elementAt(i));
            }
         }
         // Resuming from pause only changes state, because the tasks were already handed to the
         // timer on the first start or when they were created.
         case STATE_PAUSED: {
            this.state = STATE_RUNNING;
            break;
         }
         default: {
            System.err.println(this + ".stateControlStart: incorrect state");
         }
      }
   }

   public final void stop() {
      switch (this.state) {
         case STATE_RUNNING: {
            this.state = STATE_PAUSED;
            break;
         }
         default: {
            System.err.println(this + ".stateControlStop: incorrect state");
         }
      }
   }

   public final void stateControlDestroy() {
      switch (this.state) {
         case STATE_CREATED:
         case STATE_RUNNING:
         case STATE_PAUSED: {
            for(int i=0; i<tasks.size(); i++){
               cancelTask((RefreshTask)tasks.elementAt(i));
            }
            tasks.removeAllElements();
            // The Timer is cancelled after its tasks, and the scheduler then rejects any further
            // state changes.
            this.timer.cancel();

            this.state = STATE_DISPOSED;
            break;
         }
         default: {
            System.err.println(this + ".stateControlDestroy: incorrect state");
         }
      }
   }
}
