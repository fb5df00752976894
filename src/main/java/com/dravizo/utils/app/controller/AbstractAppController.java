package com.dravizo.utils.app.controller;

/**
 * The base controller class
 */
public abstract class AbstractAppController {
}
