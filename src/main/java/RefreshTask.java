/*
 * Timer task that runs its owner's tick on each firing and keeps its delay and period.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	int delay;
	int period;
	private Ticker2 owner;
	
	RefreshTask(Ticker2 owner, int delay, int period){
		this.owner = owner;
		this.delay = delay;
		this.period = period;
	}
	public final void run(){
		owner.tick();
	}
}
