/*
 * Composite base for containers. Render and resize handle the container itself first and then walk
 * its spec children in order, looking up each child's GUI object in the factory and recursing into
 * it. Children with no GUI object are logged and skipped, such as spec types the factory could not
 * find a GUI class for.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Container;
import com.eldato.cnf.spec.Logger;
import com.eldato.cnf.spec.Rect;

/**
 * ABSTRACT | UI | Container
 */
public abstract class GUIContainer extends GUIComponent {

	public GUIContainer(Container pContainer, GUIViewDelegate pController) {
		super(pContainer, pController);
	}
	
    public Container container() {
        return (Container) this.component;
    }

    @Override
    protected void render(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
    	// The container paints before its children, so children draw over its background.
    	this.renderSelf(pCanvas, pClipRect, pViewPort);
    	this.renderChildren(pCanvas, pClipRect, pViewPort);
    }

	@Override
    protected void resize() {
    	this.resizeSelf();
    	this.resizeChildren();
    }
	
    //Permit "variants" to provide a different start to rendering
    protected void renderChildren(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        // Children are visited in spec order, so later children paint over earlier ones.
        for (Component c : container().children) {
        	GUIComponent guiComp = this.getViewDelegate().getGUIComponentFactory().get(c);
            if (guiComp != null) {
            	guiComp.render(pCanvas, pClipRect, pViewPort);
            } else {
                Logger.error(String.format("[%s>>renderChildren] GUIComponent: %s not found at: %s", this.getClass().getName(), c.id, this.component.id));
            }
        }
    }
    
    protected void resizeChildren() {
        for (Component c : container().children) {
        	GUIComponent guiComp = this.getViewDelegate().getGUIComponentFactory().get(c);
            if (guiComp != null) {
            	guiComp.resize();
            } else {
                Logger.error(String.format("[%s>>resizeChildren] GUIComponent: %s not found at: %s", this.getClass().getName(), c.id, this.component.id));
            }
        }
    }        
}
