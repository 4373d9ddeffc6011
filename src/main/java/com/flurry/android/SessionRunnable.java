/*
 * Runnable that, when run with its stored agent, context and force flag, makes one call with the
 * context only while the agent's w flag is false, then always a second call with context and
 * force.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Handle the agent's session for a context.
 */
final class SessionRunnable implements Runnable
{
    private FlurryAgent agent;
    private Context context;
    private boolean force;
    
    SessionRunnable(FlurryAgent agent, Context context, boolean force)
    {
        this.agent = agent;
        this.context = context;
        this.force = force;
    }
    
    public final void run()
    {
        if (!agent.w)
        {
            FlurryAgent.access$1200(agent, context);
        }

        FlurryAgent.access$1400(agent, context, force);
    }
}
