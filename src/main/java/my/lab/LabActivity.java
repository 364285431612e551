package my.lab;

import my.Frank.BaseActivity2;

/**
 * Adds nothing of its own; all behaviour comes from BaseActivity2.
 */
public class LabActivity extends BaseActivity2 {

}
