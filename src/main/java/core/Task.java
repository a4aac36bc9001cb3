package core;

/**
 * The task of a thread. Blocking work runs on the calling thread.
 */
public class Task {

	private static ThreadLocal _tasks = ThreadLocal.withInitial(Task::new);

	public static Task getCurrentTask() { return (Task)_tasks.get(); }

	public void invokeBlocking(Runnable runnable) { runnable.run(); }
}
