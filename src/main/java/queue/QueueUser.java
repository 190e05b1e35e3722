package queue;

import java.util.Date;

/**
 * A customer waiting in the expert's queue: their code and name, when they started waiting, and the
 * code of the expert who put them on hold (null while nobody has).
 */
public final class QueueUser
{
    private final String code;
    private final String name;
    private final Date startedAt;
    private final String expertCode;

    public QueueUser(String code, String name, Date startedAt, String expertCode)
    {
        this.code = code;
        this.name = name;
        this.startedAt = startedAt;
        this.expertCode = expertCode;
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public Date getStartedAt()
    {
        return startedAt;
    }

    public String getExpertCode()
    {
        return expertCode;
    }
}
