package app.ads;

public interface AdSource
{
    public abstract AppInfo next();
}
