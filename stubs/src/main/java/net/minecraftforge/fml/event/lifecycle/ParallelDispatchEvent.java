// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

/** A setup event whose queued work runs after every listener has had it. */
public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns nothing, while Forge's returns a CompletableFuture.
     */
    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Host side: runs the queued work, in order. */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
