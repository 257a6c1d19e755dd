package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import android.support.v4.util.ArrayMap;

/**
 * Keeps a static list c of scene roots whose change is pending. A root joins c in a(ViewGroup, Transition)
 * and leaves it on its listener's first pre-draw or on detach, whichever comes first.
 */
public class w
{
    private static ArrayList<ViewGroup> c;
    private static Transition a;
    /**
     * Each thread has its own mapping, held only weakly, so it can be collected when nothing else
     * refers to it. a() builds a new one when that happens.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> b;
    
    static {
        w.b = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
        w.a = (Transition)new AutoTransition();
        w.c = new ArrayList<ViewGroup>();
    }
    
    /**
     * Never returns null. A missing or cleared reference is replaced by a new, empty mapping
     * stored for this thread.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> weakReference = w.b.get();
        if (weakReference == null || weakReference.get() == null) {
            final ArrayMap<ViewGroup, ArrayList<Transition>> map = new ArrayMap<ViewGroup, ArrayList<Transition>>();
            weakReference = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(map);
            w.b.set(weakReference);
        }
        return weakReference.get();
    }
    
    public static void a(final ViewGroup viewGroup, Transition defaultTransition) {
        // A root already in c, or one for which isLaidOut(viewGroup) is false, is ignored. A second call
        // before the next pre-draw does nothing.
        if (!w.c.contains(viewGroup) && android.support.v4.view.ViewCompat.isLaidOut(viewGroup)) {
            w.c.add(viewGroup);
            if (defaultTransition == null) {
                defaultTransition = w.a;
            }
            // The object returned by clone() is what gets registered, not defaultTransition or the
            // shared default w.a.
            final Transition transition = defaultTransition.clone();
            // Must run before the next line. c() reads Scene.getCurrentScene(viewGroup), and the next line passes
            // null for the same root.
            c(viewGroup, transition);
            Scene.setCurrentScene(viewGroup, null);
            b(viewGroup, transition);
        }
    }
    
    /**
     * A null transition or root registers nothing, and the root stays in c.
     */
    private static void b(final ViewGroup viewGroup, final Transition transition) {
        if (transition != null && viewGroup != null) {
            // One object is both the attach-state listener and the pre-draw listener, so either
            // event can remove both.
            final a managerListener = new a(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener((View.OnAttachStateChangeListener)managerListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)managerListener);
        }
    }
    
    /**
     * Calls pause on every entry already listed for the root, then captureValues(viewGroup, true)
     * on the new one, then exit() on the current scene if present. An absent or empty list skips the loop.
     */
    private static void c(final ViewGroup viewGroup, final Transition transition) {
        final ArrayList<Transition> list = a().get(viewGroup);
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
    
    private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener
    {
        Transition a;
        ViewGroup b;
        
        a(final Transition transition, final ViewGroup sceneRoot) {
            this.a = transition;
            this.b = sceneRoot;
        }
        
        /**
         * Called first in both callbacks, so at most one of them acts for a given registration.
         */
        private void a() {
            this.b.getViewTreeObserver().removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
            this.b.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener)this);
        }
        
        public void onViewAttachedToWindow(final View view) {
        }
        
        /**
         * On detach the pending mark is dropped, resume is called on every listed entry, and this
         * one gets clearValues(true).
         */
        public void onViewDetachedFromWindow(final View view) {
            this.a();
            w.c.remove(this.b);
            final ArrayList<Transition> list = (ArrayList<Transition>)w.a().get(this.b);
            if (list != null && list.size() > 0) {
                final Iterator<Transition> iterator = list.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.b);
                }
            }
            this.a.clearValues(true);
        }
        
        public boolean onPreDraw() {
            this.a();
            // false means the root already left c, for example through detach. Nothing starts, and
            // returning true lets the draw proceed.
            if (!w.c.remove(this.b)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = w.a();
            ArrayList list = runningTransitions.get(this.b);
            ArrayList<Transition> list2;
            // The first entry for a root gets a new list stored in the mapping. list2 is a copy of
            // the earlier entries taken before this.a is added, so the loop below skips the new
            // entry and is unaffected by removals.
            if (list == null) {
                list = new ArrayList();
                runningTransitions.put(this.b, list);
                list2 = null;
            }
            else if (list.size() > 0) {
                list2 = new ArrayList<Transition>(list);
            }
            else {
                list2 = null;
            }
            list.add(this.a);
            this.a.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(final Transition transition) {
                    // Removes the passed entry from this root's list when invoked.
                    runningTransitions.get(a.this.b).remove(transition);
                }
            });
            // captureValues(b, false) comes before resume on the earlier entries and before playTransition(b).
            this.a.captureValues(this.b, false);
            if (list2 != null) {
                final Iterator<Transition> iterator = list2.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.b);
                }
            }
            this.a.playTransition(this.b);
            return true;
        }
    }
}
