/*
 * Base for the GUI objects built around a spec Component. Each instance keeps its spec and view
 * delegate and registers itself in GarbageCache when constructed. Related GUI objects (the parent
 * container and the top form) are found by looking their specs up in the delegate's component
 * factory, and page metrics come from the parent chain. Canvas paint and resize callbacks go to
 * render and resize, which by default only call the empty renderSelf and resizeSelf hooks that
 * subclasses fill in.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.android.GarbageCache;
import com.eldato.cnf.real.IRealField;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

/**
 * ABSTRACT | UI | UI Component
 * A parent abstract class of all GUI components
 */
public abstract class GUIComponent implements GUICanvasDelegate {

	public static final String GUI_COMPONENT_KEY = GUIComponent.class.getName();
	/**
	 * GUIComponentFactory builds class names as this package plus "GUI" plus the spec's simple
	 * name, so GUI classes must live in this package.
	 */
	public static final String GUI_PACKAGE_NAME = GUIComponent.class.getPackage().getName();

	public final Component component;

	private final GUIViewDelegate mViewDelegate;
	public final GUIViewDelegate getViewDelegate() {return mViewDelegate;}

	/**
	 * The GarbageCache key is "GUIComponent: " plus the runtime class name, so every instance of
	 * one subclass shares a key.
	 */
	public GUIComponent(Component pComponent, GUIViewDelegate pController) {
		component = pComponent;
		mViewDelegate = pController;
		// add to clean up list
		GarbageCache.getInstance().add("GUIComponent: " + getClass().getName(), this);
	}

	/**
	 * True only when the spec, its binding and the binding path are all non-null; an empty path
	 * still counts as bound.
	 */
	public static boolean hasBindingPath(Component pComponent) {
		return (pComponent != null && pComponent.binding != null && pComponent.binding.path != null);
	}

	public static boolean hasBindingPath(GUIComponent pComponent) {
		return hasBindingPath(pComponent.component);
	}

	/**
	 * Static so that make methods can reach the form before their own instance exists. The factory
	 * registers a spec before building its children, so the form is already found when its
	 * children are made.
	 */
	public static final GUIForm topForm(Component pComponent, GUIViewDelegate pViewDelegate) {
		return (GUIForm)pViewDelegate.getGUIComponentFactory().get(pComponent.topForm());
	}	
	
	/**
	 * Only value holders are checked. They need a binding path and a property definition from the
	 * delegate; any other component always passes.
	 */
	public boolean isBoundCorrectly(GUIViewDelegate pGUIViewDelegate) {
		boolean wAnswer = true;
		// currently only checks for problems with value holders but
		// could be expanded to include other checks
		if(this instanceof GUIValueHolder) {
			if(!hasBindingPath(this.component)) {
				wAnswer=false;
			} else {
				WSPropertyDef wPD = pGUIViewDelegate.getPropertyDef(this.component);
				if(wPD==null) wAnswer=false;
			}
		}
		return wAnswer;
	}

	/**
	 * Without a property definition the field is treated as not maintainable.
	 */
	public boolean isMaintainableDef() {
		boolean wAnswer = false;
		WSPropertyDef wPD = this.getViewDelegate().getPropertyDef(this.component);
		if(wPD!=null) {
			wAnswer = wPD.getMaintainable();
		}
		return wAnswer;
	}

	/**
	 * Delegates up the parent chain until a container that overrides it answers, which is GUIForm
	 * for a form's children. A component with no parent gets null.
	 */
	public GUIPageMetrics pageMetrics() {
		return this.parent()!=null ? this.parent().pageMetrics() : null;
	}

	protected boolean shouldInteract() {
		// false by default; subclasses override this to allow interaction
		// even when the page is currently not maintainable
		return false;
	}

	/**
	 * Null for a spec with no parent; otherwise the parent's GUI object, cast to a container.
	 */
	public final GUIContainer parent() {
        return this.component.parent()!=null 
        	? (GUIContainer) this.getViewDelegate().getGUIComponentFactory().get(this.component.parent())
        	: null;
    }

    public final GUIForm topForm() {
        return (GUIForm) this.getViewDelegate().getGUIComponentFactory().get(this.component.topForm());
    }

    /**
     * The tap enables touch on the real field and then forwards the event, but only when
     * shouldInteract allows it; otherwise the tap is dropped.
     */
    public void fieldTapped(IRealField pRealField, MotionEvent pEvent) {
        if (shouldInteract()) {
        	pRealField.setEnableTouch(true); 
        	pRealField.onTap(pEvent);
        }
    }

    /**
     * A null clip rect is never in view. The spec frame is converted into GUI space before the
     * intersection test.
     */
    protected boolean isInView(Rect pClipRect) {
        boolean wAnswer = false;
        if (pClipRect != null) {
        	GUIPageMetrics wPageMetrics = this.pageMetrics();
            Rect wGUIFrame = wPageMetrics.convertToGUISpace(component.rectWithInsets());
            if (pClipRect.intersects(wGUIFrame)) {
                wAnswer = true;
            }
        }
        return wAnswer;
    }

	/********* IMPLEMENTS GUICANVASDELEGATE ********/

	@Override
	public void handleCanvasPaint(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        render(pCanvas, pClipRect, pViewPort);
	}

	@Override
	public void handleCanvasResized() {
		resize();
	}

	/********* CAN BE OVERRIDDEN  ********/

    /* Default Implementations */
    /** Called from canvas when the layout is changing to a new size. */
    protected void resizeSelf() {
    	
    }

    /** Draws this component to this canvas. */
    protected void renderSelf(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
    	
    }

    /**
     * The default covers leaf components; GUIContainer overrides this to resize its children too.
     */
    protected void resize() {
    	this.resizeSelf();
    }
    
    protected void render(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {    	
    	this.renderSelf(pCanvas, pClipRect, pViewPort);
    }		
}
