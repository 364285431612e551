/*
 * Abstract subclass of LayoutResult that adds no members of its own.
 */
package app.state;

public abstract class BaseState extends LayoutResult
{
}
