/*
 * Pulls the next promoted app from a source, or null when none is ready.
 */
package app.ads;

public interface AdSource
{
    AppInfo next();
}
