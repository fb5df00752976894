/*
 * Declares an abstract subclass of AbstractAppController with no members of its own.
 */
package com.dravizo.oohlalaapp.controller;

import com.dravizo.utils.app.controller.AbstractAppController;

public abstract class AbstractOLLAppController extends AbstractAppController {


}
