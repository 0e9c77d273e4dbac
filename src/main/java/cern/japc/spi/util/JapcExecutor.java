package cern.japc.spi.util;

import cern.accsoft.commons.util.concurrent.DefaultThreadFactory;
import cern.japc.AcquiredParameterValue;
import cern.japc.spi.jmx.MBean;
import cern.japc.spi.jmx.MBeanRegistry;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Holds the main thread pool executor used for all the JAPC-layer-related
 * asynchronous tasks. <br/>
 * JapcExecutor is a singleton instance and can be obtained by
 * {code}JapcExecutor.get(){code} method.
 * </p>
 * 
 * <p>
 * The default thread pool configuration is based on
 * <code>java.util.concurrent.ThreadPoolExecutor</code> with a custom buffer, a
 * fixed number of threads and a discard oldest policy. <br/>
 * The default max threads count is 40 (see @MAX_THREADS_DEFAULT of
 * {@link JapcExecutor}), the default buffer is an instance of
 * <code>java.util.concurrent.ArrayBlockingQueue</code> with a 900 element
 * capacity (see @MAX_REQUESTS_BUFFERED_DEFAULT) and a discard oldest policy to
 * discard tasks in case of other tasks in need to be executed and the queue is
 * full.
 * </p>
 * 
 * <p>
 * On top of the default configuration, System properties can be used as follows
 * to alter the default behavior: <br/>
 * 
 * <ul>
 * <li>{@link JapcExecutor#SYSPROP_MAXTHREADS} : Max number of threads used
 * (same as coreSize).</li>
 * <li>{@link JapcExecutor#SYSPROP_BLOCKSTRAT} : The strategy applied when the
 * buffer is full: 'discard' (default) drops the oldest queued task, 'abort'
 * throws the rejection to the caller, 'wait' makes the calling thread retry
 * until the executor has room in its queue.</li>
 * <li>{@link JapcExecutor#SYSPROP_BUFSIZE} : Max number of tasks to queue in
 * the buffer.</li>
 * </ul>
 * 
 * </p>
 */
public final class JapcExecutor {
	private static final Logger LOGGER = LoggerFactory.getLogger(JapcExecutor.class);

	public static final String SYSPROP_MAXTHREADS = "japc.ext.cmwrda.maxthreads";
	public static final String SYSPROP_BLOCKSTRAT = "japc.ext.cmwrda.blockstrategy";
	public static final String SYSPROP_BUFSIZE = "japc.ext.cmwrda.buffersize";	
	public static final String SYSPROP_INSTRUMENTATION_ENABLED = "japc.executor.instrumentation.enabled";
	public static final String SYSPROP_INSTRUMENTATION_INTERVAL_SEC = "japc.executor.instrumentation.interval.sec";
    public static final String SYSPROP_SCHEDULED_THREADS = "japc.scheduled.executor.threads";

	public static final String BS_ABORT = "abort";
	public static final String BS_WAIT = "wait";
	public static final String BS_DISCARD = "discard";

	/**
	 * 300000 ms is 5 minutes of idle time before a thread exits.
	 */
	private static final long THREAD_KEEPALIVE = 300000;								// 5 minutes	
																						

	private static final long WAIT_POLICY_INTERVAL = 100l;								// 100ms

	static final int MAX_THREADS_DEFAULT = 40;												
	static final int MAX_REQUESTS_BUFFERED_DEFAULT = 900;								
	private static final long INSTRUMENTATION_INTERVAL_DEFAULT = 60;				// 1 minute
	
	private final ThreadPoolExecutor executor;
	private final int maxThreads;
	private final BlockingStrategy blockingStrategy;
	private final int maxRequestsBuffered;
	private static JapcExecutor singleton;
	private final ArrayBlockingQueue<Runnable> requestBuffer;
		
	
	private static final int SCHEDULED_THREADS_DEFAULT = 2;
	private static ScheduledExecutorService scheduledExecutor = null;
	
	private final JapcExecutorInstrumentation instrumentation;

	JapcExecutor() {

		// Integer.getInteger falls back to the default when a property is missing or not an
		// integer. A zero or negative value makes the ArrayBlockingQueue or ThreadPoolExecutor
		// constructor throw IllegalArgumentException.
		this.maxRequestsBuffered = Integer.getInteger(JapcExecutor.SYSPROP_BUFSIZE, JapcExecutor.MAX_REQUESTS_BUFFERED_DEFAULT);
		this.maxThreads = Integer.getInteger(JapcExecutor.SYSPROP_MAXTHREADS, JapcExecutor.MAX_THREADS_DEFAULT);
		
		String blockStrategyTxt = System.getProperty(JapcExecutor.SYSPROP_BLOCKSTRAT, BlockingStrategy.DISCARD.getId());
		BlockingStrategy bs;
		try {
			bs =  BlockingStrategy.getById(blockStrategyTxt);
		} catch (Throwable t) { // Not only Exception
			LOGGER.warn("Failed to find blocking strategy for '" + blockStrategyTxt + "'; defaulting to " + BlockingStrategy.DISCARD.getId());
			bs = BlockingStrategy.DISCARD;
		}		
		this.blockingStrategy = bs;

		boolean instrumented = Boolean.getBoolean(SYSPROP_INSTRUMENTATION_ENABLED);

		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("creating JAPC threadpool with max " + maxThreads
					+ " threads and max " + maxRequestsBuffered + " requests buffered; "
					+ " block strategy = '" + blockStrategyTxt + "' (instrumented=" + instrumented + ")");
		}
				
		// Configure with the "buffered" tasks 
		this.requestBuffer = new ArrayBlockingQueue<Runnable>(this.maxRequestsBuffered);
		
		if (instrumented) {
			this.instrumentation = new JapcExecutorInstrumentation();	
			
			// Core size equals max size, so the pool never exceeds maxThreads. A task is rejected
			// only when all threads exist and the queue is full.
			this.executor = new ThreadPoolExecutor(
					this.maxThreads,
					this.maxThreads, 
					THREAD_KEEPALIVE,
					TimeUnit.MILLISECONDS,
					this.requestBuffer,
					new DefaultThreadFactory(
							"JapcExecutor-thread-", true)) {

				@Override
				protected void afterExecute(Runnable r, Throwable t) {
					super.afterExecute(r, t);
					// Runs on the worker thread after every task, including tasks that threw, so
					// "out" counts completions, not successes.
					instrumentation.onTaskExecuted();
				}				
			};
			
		} else {
			this.instrumentation = null;	
			
			this.executor = new ThreadPoolExecutor(
					this.maxThreads,
					this.maxThreads, 
					THREAD_KEEPALIVE,
					TimeUnit.MILLISECONDS,
					this.requestBuffer,
					new DefaultThreadFactory(
							"JapcExecutor-thread-", true));
		}

		// Idle threads, core ones included, exit after THREAD_KEEPALIVE, so a quiet pool shrinks
		// to zero threads.
		this.executor.allowCoreThreadTimeOut(true);

		// Set the policy for task submission when blocked 
		switch (blockingStrategy) {  
		    // WAIT and ABORT install the same AbortPolicy; execute() is where they differ,
		    // retrying for WAIT and rethrowing for ABORT.
		    case WAIT:
            case ABORT:
                // WAIT is just the equivalent of ThreadPoolExecutor.Abort + catch (... when rejected...)
                this.executor.setRejectedExecutionHandler(
                        new ThreadPoolExecutor.AbortPolicy()); 
                break;
            // Under DISCARD no rejection reaches the caller; room is made by dropping the oldest
            // queued task.
            case DISCARD:
                // Drops the oldest queued task to make room for the new one
                this.executor.setRejectedExecutionHandler(
                        new DiscardOldestPolicy());
                break;
		}
		
		initJmx();
	}

	/**
	 * Returns the JapcExecutor singleton instance.
	 * 
	 * @return the JapcExecutor singleton instance, created on first call.
	 */
	public static synchronized JapcExecutor get() {
		// Created lazily under the class lock. System properties are read only on the first call,
		// so later changes have no effect.
		if (singleton == null) {
			singleton = new JapcExecutor();
		}
		return singleton;
	}
	
	/**
	 * Gets the common instance of ScheduledExecutorService used by JAPC.
	 * The number of Threads of this executor is customizable by the system property 'japc.scheduled.executor.threads',
	 * default is 2.
	 * You can use this instance for running periodic and scheduled tasks.
	 * 
	 * @return the singleton instance of {@link ScheduledExecutorService} reused by JAPC.
	 */
	public static synchronized ScheduledExecutorService getScheduledExecutor() {
		// The thread count is likewise fixed by the property value at the first call.
		if (scheduledExecutor == null) {
            int scheduledThreads = Integer.getInteger(JapcExecutor.SYSPROP_SCHEDULED_THREADS, SCHEDULED_THREADS_DEFAULT);
			scheduledExecutor = Executors.newScheduledThreadPool(scheduledThreads, new DefaultThreadFactory("JapcScheduledExecutor-thread-"));
		}
		return scheduledExecutor;
	}

	
	/**
	 * Retrieve the constant specifying the blocking strategy. Return values are
	 * those contained in BS_ABORT, BS_DISCARD, BS_WAIT
	 */
	public String getBlockedExcecutionStrategy() {
		return blockingStrategy.getId();
	}

	/**
	 * @return The maximum number of threads
	 */
	public int getMaximumPoolSize() {
		return executor.getMaximumPoolSize();
	}

	/**
	 * @return min size of the pool
	 */
	public int getMinimumPoolSize() {
		return executor.getCorePoolSize();
	}

	/**
	 * @return the number of threads actually created
	 */
	public int getPoolSize() {
		return executor.getPoolSize();
	}

	/**
	 * @return Number of request buffered in the executor
	 */
	public int getBufferSize() {
		// Number of tasks currently queued, not the queue capacity.
		return executor.getQueue().size();
	}

	/**
	 * @return Max number of requests that can be buffered in the executor
	 */
	public int getRequestBufferMaxSize() {
		return maxRequestsBuffered;
	}

	/**
	 * Loops until the executor accepts the task. ABORT rethrows the first rejection. WAIT sleeps
	 * 100 ms and retries with no limit, logging a warning on each attempt. An interrupt during the
	 * sleep ends the loop with the rejection and leaves the thread interrupted. DISCARD never
	 * reaches the catch block, because its handler does not throw.
	 */
	public void execute(Runnable command) {
				
		while (true) {
			try {
				executor.execute(command);
				
				// Counted only once the executor has accepted the task, so the tally matches tasks
				// actually queued or started.
				if(instrumentation!=null) {
					instrumentation.onTaskSubmitted();
				}
								
				break;
			} catch (RejectedExecutionException ree) {
				if (blockingStrategy.equals(BlockingStrategy.ABORT)) {
					throw ree;
				}
				
				LOGGER.warn("The task is blocked in JapcExecutor with WAIT POLICY : "
						+ command);
				try {
					Thread.sleep(WAIT_POLICY_INTERVAL);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw ree;
				}
			}
		
		}
		
	}

	private enum BlockingStrategy {
		WAIT(BS_WAIT), 
		ABORT(BS_ABORT), 
		DISCARD(BS_DISCARD); 

		private final String id;
		
		private BlockingStrategy(String id) {
			this.id = id;
		}
		
		private String getId() {
			return id;
		}
		private static BlockingStrategy getById(String id) {
			String idLc = id.toLowerCase();
			
			if (BS_WAIT.equals(idLc)) {
				return WAIT;
			} else if (BS_ABORT.equals(idLc)) {
				return ABORT;
			}
			else if (BS_DISCARD.equals(idLc)) {
				return DISCARD;
			} else {
				throw new IllegalArgumentException("Unknown blocking strategy: " + id);
			}
		}
	}
	
	/**
	 * Counts and logs the rejection, then lets the base policy drop the oldest queued task and
	 * resubmit r. The task named in the log is r, the incoming task, not the one dropped.
	 */
	private class DiscardOldestPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor tpExecutor) {
						
			if(JapcExecutor.this.instrumentation!=null) {
				JapcExecutor.this.instrumentation.onTaskDiscarded();
			}
			
			// The parameter name and header flags are read from the incoming value.
			if (r instanceof ThreadedParameterValueListener.ValueReceivedCommand) {
				ThreadedParameterValueListener.ValueReceivedCommand vrc = (ThreadedParameterValueListener.ValueReceivedCommand) r;
				AcquiredParameterValue apv = vrc.getValue();
				LOGGER.warn(
						"New task submission forces to discard the oldest task from JapcExecutor. " +
						"Task: {}  parameter: {} first-update: {} immediate-update: {}", 
						vrc.getClass().getName(),
						apv.getParameterName(),
						apv.getHeader().isFirstUpdate(),
						apv.getHeader().isImmediateUpdate()
						);
			} else {
				LOGGER.warn(
						"New task submission forces to discard the oldest task from JapcExecutor. Task: {}", 
						r.getClass().getName());
			}
			
			super.rejectedExecution(r, tpExecutor);
		}
	}
	
	private class JapcExecutorInstrumentation {
		
		private long inCounter;
		private long outCounter;
		private long discardedCounter;
		
		/**
		 * Interval is in seconds. Statistics are first logged one interval after the executor is
		 * built, then every interval.
		 */
		private final long interval = Long.getLong(SYSPROP_INSTRUMENTATION_INTERVAL_SEC, INSTRUMENTATION_INTERVAL_DEFAULT);
		private final ScheduledExecutorService statisticsExecutor = Executors.newScheduledThreadPool(1, new DefaultThreadFactory("JapcExecutorStatistics-thread-"));		
		
		JapcExecutorInstrumentation() {
			this.statisticsExecutor.scheduleAtFixedRate(
					new Runnable() {
						public void run() {
							performStatisticsCollection();
						}
					}, interval, interval, TimeUnit.SECONDS);
		}
		
		/**
		 * Synchronized because many worker threads and callers update the counters concurrently.
		 */
		synchronized void onTaskSubmitted() {
			inCounter++;
		}
		
		synchronized void onTaskExecuted() {
			outCounter++;
		}
		
		synchronized void onTaskDiscarded() {
			discardedCounter++;
		}

		/**
		 * Reads and resets the counters under the same lock as the increments, so each logged
		 * figure covers exactly one interval.
		 */
		private synchronized void performStatisticsCollection() {
			LOGGER.info("JapcExecutor stats for the last {} second(s): in={} out={} discarded={} queue={}", 
					interval, inCounter, outCounter, discardedCounter, executor.getQueue().size());
			inCounter = 0;
			outCounter = 0;
			discardedCounter = 0;
		}
		
	}

	/**
	 * Init the Jmx MBean
	 */
	private void initJmx() {
		// Registered once, when the singleton is built, under a fixed object name.
		MBeanRegistry.get().registerMBean(
				"cern.japc:type=core,name=updateDelivery", new Jmx(), LOGGER);
	}

	private class Jmx implements JmxMBean, MBean {

		public String getDescription() {
			return "JAPC Executor JMX Interface";
		}

		public int getMaxBufferSize() {
			return JapcExecutor.this.maxRequestsBuffered;
		}

		public int getCurrentBufferSize() {
			return JapcExecutor.this.requestBuffer.size();
		}

		public int getMaxThreadPoolSize() {
			return JapcExecutor.this.executor.getMaximumPoolSize();
		}

		public int getCurrentThreadPoolSize() {
			return JapcExecutor.this.executor.getPoolSize();
		}

		public String getSaturationPolicy() {
			// Returns the enum name, e.g. "DISCARD", whereas getBlockedExcecutionStrategy returns
			// the lower-case id, e.g. "discard".
			return JapcExecutor.this.blockingStrategy.toString();
		}

		public int getActiveThreadNumber() {
			return JapcExecutor.this.executor.getActiveCount();
		}

		/**
		 * Counts every task the pool has completed since creation, not only update deliveries.
		 */
		public long getDeliveredUpdateNumber() {
			return JapcExecutor.this.executor.getCompletedTaskCount();
		}

	}

	public static interface JmxMBean {

		int getMaxBufferSize();

		int getCurrentBufferSize();

		int getMaxThreadPoolSize();

		int getCurrentThreadPoolSize();

		String getSaturationPolicy();

		int getActiveThreadNumber();

		long getDeliveredUpdateNumber();
	}
}
