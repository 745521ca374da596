/*
 * Component that owns an ordered list of children and lays out its whole subtree. The constructor
 * makes itself the parent of each child. resize walks the tree breadth-first, so each parent is
 * sized before its children read its position and size.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Vector;

import java.util.ArrayList;

public abstract class Container extends Component {

    public final Vector<Component> children;

    public Container(String id, Edges padding, Binding binding, Layout layout, Color backgroundColor) {
        this(id, padding, binding, layout, backgroundColor, Vector.<Component>empty());
    }

    public Container(String id, Edges padding, Binding binding, Layout layout, Color backgroundColor, Vector<Component> children) {

        super(id, padding, binding, layout, backgroundColor);
        this.children = children;
        // A child passed to more than one container ends up with the last one as its parent.
        for (Component c : children) {
            c.setParent(this);
        }
    }

    public final Component lastChild() {
        return children.last();
    }

    @Override
    public void resize() {

        ArrayList<Component> queue = new ArrayList<>(256);
        queue.add(this);
        dequeueAndResize(queue);
    }

    private void dequeueAndResize(ArrayList<Component> queue) {

        while(queue.size() > 0) {
            // Taking from the front keeps FIFO order, so every ancestor's resizeSelf runs before
            // any descendant's.
            Component next = queue.remove(0);
            if(next instanceof Container) {
                Container c = (Container) next;
                for (Component cc : c.children) {
                    queue.add(cc);
                }
            }
            next.resizeSelf();
        }
    }
}
