package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;

/**
 * Keeps a static list sPendingTransitions of scene roots whose change is pending. A root joins it
 * in a(ViewGroup, Transition) and leaves it on its listener's first pre-draw or on detach,
 * whichever comes first.
 */
public class w
{
    private static ArrayList<ViewGroup> sPendingTransitions;
    private static Transition sDefaultTransition;
    /**
     * Each thread has its own mapping, held only weakly, so it can be collected when nothing else
     * refers to it. getRunningTransitions() builds a new one when that happens.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions;
    
    static {
        sRunningTransitions = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
        sDefaultTransition = new AutoTransition();
        sPendingTransitions = new ArrayList<ViewGroup>();
    }
    
    /**
     * Never returns null. A missing or cleared reference is replaced by a new, empty mapping
     * stored for this thread.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> weakReference = sRunningTransitions.get();
        if (weakReference == null || weakReference.get() == null) {
            final ArrayMap<ViewGroup, ArrayList<Transition>> map = new ArrayMap<ViewGroup, ArrayList<Transition>>();
            weakReference = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(map);
            sRunningTransitions.set(weakReference);
        }
        return weakReference.get();
    }
    
    public static void a(final ViewGroup viewGroup, Transition transition) {
        // A root already pending, or one for which isLaidOut(viewGroup) is false, is ignored. A
        // second call before the next pre-draw does nothing.
        if (!sPendingTransitions.contains(viewGroup) && ViewCompat.isLaidOut(viewGroup)) {
            sPendingTransitions.add(viewGroup);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            // The object returned by clone() is what gets registered, not the given transition or
            // the shared sDefaultTransition.
            final Transition transitionClone = transition.clone();
            // Must run before the next line. sceneChangeSetup reads Scene.getCurrentScene(viewGroup),
            // and the next line passes null for the same root.
            sceneChangeSetup(viewGroup, transitionClone);
            Scene.setCurrentScene(viewGroup, null);
            sceneChangeRunTransition(viewGroup, transitionClone);
        }
    }
    
    /**
     * A null transition or root registers nothing, and the root stays pending.
     */
    private static void sceneChangeRunTransition(final ViewGroup viewGroup, final Transition transition) {
        if (transition != null && viewGroup != null) {
            // One object is both the attach-state listener and the pre-draw listener, so either
            // event can remove both.
            final MultiListener listener = new MultiListener(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener(listener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }
    
    /**
     * Calls pause on every entry already listed for the root, then captureValues(viewGroup, true)
     * on the new one, then exit() on the current scene if present. An absent or empty list skips the loop.
     */
    private static void sceneChangeSetup(final ViewGroup viewGroup, final Transition transition) {
        final ArrayList<Transition> list = getRunningTransitions().get(viewGroup);
        if (list != null && list.size() > 0) {
            Iterator<Transition> iterator = list.iterator();
            while (iterator.hasNext()) {
                iterator.next().pause(viewGroup);
            }
        }
        if (transition != null) {
            transition.captureValues(viewGroup, true);
        }
        final Scene current = Scene.getCurrentScene(viewGroup);
        if (current != null) {
            current.exit();
        }
    }
    
    private static class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener
    {
        Transition mTransition;
        ViewGroup mSceneRoot;
        
        MultiListener(final Transition transition, final ViewGroup sceneRoot) {
            this.mTransition = transition;
            this.mSceneRoot = sceneRoot;
        }
        
        /**
         * Called first in both callbacks, so at most one of them acts for a given registration.
         */
        private void removeListeners() {
            this.mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.mSceneRoot.removeOnAttachStateChangeListener(this);
        }
        
        public void onViewAttachedToWindow(final View view) {
        }
        
        /**
         * On detach the pending mark is dropped, resume is called on every listed entry, and this
         * one gets clearValues(true).
         */
        public void onViewDetachedFromWindow(final View view) {
            this.removeListeners();
            sPendingTransitions.remove(this.mSceneRoot);
            final ArrayList<Transition> list = getRunningTransitions().get(this.mSceneRoot);
            if (list != null && list.size() > 0) {
                final Iterator<Transition> iterator = list.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.mSceneRoot);
                }
            }
            this.mTransition.clearValues(true);
        }
        
        public boolean onPreDraw() {
            this.removeListeners();
            // false means the root is no longer pending, for example after a detach. Nothing
            // starts, and returning true lets the draw proceed.
            if (!sPendingTransitions.remove(this.mSceneRoot)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(this.mSceneRoot);
            ArrayList<Transition> previousRunningTransitions;
            // The first entry for a root gets a new list stored in the mapping.
            // previousRunningTransitions is a copy of the earlier entries taken before mTransition
            // is added, so the loop below skips the new entry and is unaffected by removals.
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(this.mSceneRoot, currentTransitions);
                previousRunningTransitions = null;
            }
            else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            else {
                previousRunningTransitions = null;
            }
            currentTransitions.add(this.mTransition);
            this.mTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(final Transition transition) {
                    // Removes the passed entry from this root's list when invoked.
                    runningTransitions.get(mSceneRoot).remove(transition);
                }
            });
            // captureValues(mSceneRoot, false) comes before resume on the earlier entries and
            // before playTransition(mSceneRoot).
            this.mTransition.captureValues(this.mSceneRoot, false);
            if (previousRunningTransitions != null) {
                final Iterator<Transition> iterator = previousRunningTransitions.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.mSceneRoot);
                }
            }
            this.mTransition.playTransition(this.mSceneRoot);
            return true;
        }
    }
}
