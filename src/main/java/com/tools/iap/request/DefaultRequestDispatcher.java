/*
 * A RequestDispatcher that carries a DefaultTaskExecutor as its publicly reachable executor.
 */
package com.tools.iap.request;

import com.tools.iap.DefaultTaskExecutor;
import com.tools.iap.TaskExecutor;

public class DefaultRequestDispatcher extends RequestDispatcher {
    public final TaskExecutor executor = new DefaultTaskExecutor();
}
